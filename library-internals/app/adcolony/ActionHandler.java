/*
 * Answers runtime messages according to the integer action fixed at construction. Some actions
 * reply with JSON built from the message: a success flag, a CRC-32, a SHA-1 digest or a batch of
 * UUIDs. Others change shared state such as the static log level, forward the message to the
 * SharedService singleton, or hand a task to AdUtils.post or the shared executor.
 */
package app.adcolony;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.CRC32;

import adruntime.SdkRuntime;
import jsonarray.PageLoader;
import jsonutil.JsonUtil;

public final class ActionHandler implements MessageHandler
{
    // selects which controller message this handler answers
    public final int action;

    public ActionHandler(int action)
    {
        this.action = action;
    }

    @Override
    public final void handle(AdMessage message)
    {
        int action = this.action;
        int i = 0;
        switch (action)
        {
            // Acknowledges the request with a reply whose only field is success=true.
            case 0:
            {
                AdJsonObject json = new AdJsonObject();
                JsonUtil.putBoolean(json, "success", true);
                message.reply(json).send();
                return;
            }
            case 1:
            {
                AdUtils.post(new MessageTask(message, 0));
                return;
            }
            case 2:
                SharedService.getInstance().handle(message);
                return;
            case 3:
                // Writes the static LogConfig.logLevel, so the new level is shared by every reader
                // of that field, not just this handler.
                LogConfig.logLevel = message.json.getInt("level");
                return;
            case 4:
            {
                AdJsonObject json = new AdJsonObject();
                String data = message.json.getString("data");
                ThreadPoolExecutor executor = AdUtils.executor;
                CRC32 crc = new CRC32();
                int length = data.length();
                // CRC32.update(int) uses only the low eight bits of its argument, so each char
                // contributes one byte; a char of 0x0141 adds the byte 0x41.
                for (; i < length; i++)
                {
                    crc.update(data.charAt(i));
                }
                // getValue returns the unsigned 32-bit checksum in a long; the int cast keeps the
                // same bits, so 0xFFFFFFFF is reported as -1.
                JsonUtil.putInteger((int)crc.getValue(), json, "crc32");
                message.reply(json).send();
                return;
            }
            case 5:
            {
                AdJsonObject json = new AdJsonObject();
                JsonUtil.putString(json, "sha1", AdUtils.sha1(message.json.getString("data")));
                message.reply(json).send();
                return;
            }
            case 6:
            {
                int number = message.json.getInt("number");
                AdJsonObject json = new AdJsonObject();
                ThreadPoolExecutor executor = AdUtils.executor;
                PageLoader uuids = JsonUtil.newArray();
                // A number of zero or less skips the loop and replies with an empty uuids array.
                for (; i < number; i++)
                {
                    uuids.add(AdUtils.newUuid());
                }
                JsonUtil.putArray(json, "uuids", uuids);
                message.reply(json).send();
                return;
            }
            case 7:
                SharedService.getInstance().shutdown();
                return;
            case 8:
            {
                AdJsonObject json = message.json;
                String type = json.getString("type");
                String text = json.getString("message");
                AdUtils.post(new MessageLogTask(0, type, text, 0));
                return;
            }
            default:
            {
                MessageTask task = new MessageTask(message, 1);
                ThreadPoolExecutor executor = AdUtils.executor;
                // Stays false only when execute throws RejectedExecutionException, which
                // ThreadPoolExecutor does after shutdown or when saturated, sending control to the
                // disabling branch below.
                boolean submitted = false;
                try
                {
                    executor.execute(task);
                    submitted = true;
                } catch (RejectedExecutionException e)
                {
                }
                if (!submitted)
                {
                    String error = ((StringBuilder)androidx.appcompat.app.c_2.f(15,
                            "Error retrieving device info, disabling AdColony.").c).toString();
                    SdkRuntime.getContext().getLogger().log(0, 0, error, true);
                    // On rejection the task never runs; the error is logged through the context
                    // logger and the SDK is disabled.
                    SdkLifecycle.disable();
                }
                return;
            }
        }
    }

    /**
     * Registers this instance with SdkRuntime under "CustomMessage.controller_send"; with action
     * 8, each such message takes the branch that posts a MessageLogTask with its type and message
     * text.
     */
    public ActionHandler()
    {
        action = 8;
        SdkRuntime.addHandler("CustomMessage.controller_send", this);
    }
}
