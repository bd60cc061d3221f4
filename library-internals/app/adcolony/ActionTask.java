/*
 * Runs one action chosen by an integer opcode, applying it to a target object with an argument.
 * run() casts the target and the argument to the types that the opcode expects, so whoever builds
 * an ActionTask must pair them correctly or a ClassCastException follows. Many cases answer a JSON
 * ActionRequest by filling a result object and sending it back through
 * request.reply(result).send(). Opcodes 19 to 27 serve file requests: each prepares the session
 * file system first and releases the handler's FileManager after replying. Opcode 10 builds an ad
 * container and registers view handlers for it, opcodes 5 and 6 add and remove web views inside
 * such a container, and any opcode without its own case falls to a heartbeat check.
 */
package app.adcolony;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.appcompat.app.c_2;
import androidx.appcompat.widget.e0_2;
import androidx.appcompat.widget.n_2;

import com.google.android.gms.ads.mediation.rtb.SignalCallbacks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;

import core.SdkCore;
import errors.ErrorType;
import files.FileManager;
import heartbeat.Heartbeat;
import jobs.LongRunningJob;
import json.JsonUtil;
import result.contract.PageLoader;
import registry.SessionRegistry;
import results.ResultSink;
import app.tasks.TaskRunnable;

/**
 * A Runnable whose fields are all final, so each instance carries one fixed action that runs when
 * it is posted to a thread or executor.
 */
public final class ActionTask implements Runnable {
    /**
     * Input for the action: an ActionRequest, Context, String, Heartbeat or other object,
     * depending on opcode.
     */
    public final Object argument;
    /**
     * Object the action works on; its required type also depends on opcode.
     */
    public final Object target;
    /**
     * Selects the branch in run(). Values 0 to 27 have their own cases, and any other value
     * reaches the default heartbeat check.
     */
    public final int opcode;

    @Override
    public final void run() {

        // Severity passed to the error reports built in several branches below.
        LogLevel errorLevel = LogLevel.ERROR;
        int opcode = this.opcode;
        Object target = this.target;
        Object argument = this.argument;

        switch (opcode) {
            case 0: {
                // Looks up the callback stored under the argument string and, if one exists, hands
                // it a RequestResult that pairs that key with the target string. Any
                // RuntimeException from the lookup or the callback is swallowed, so the task ends
                // quietly.
                try {
                    Session session = SdkCore.getSession();
                    RequestCallback requestCallback = (RequestCallback)session.listeners.get(((String)argument));
                    if(requestCallback != null) {
                        RequestResult requestResult = new RequestResult(((String)argument), ((String)target));
                        requestCallback.onResult(requestResult);
                    }
                }
                catch(RuntimeException unused_ex) {
                }
                return;
            }
            case 1: {
                String signal = (String)argument;
                // A non-empty signal goes as a success to the SignalCallbacks held by the owner.
                // An empty string instead calls s() on the owner.
                if(!signal.isEmpty()) {
                    SignalCallbacks signalCallbacks = (SignalCallbacks)((e0_2)((TaskRunnable)target).owner).c;
                    signalCallbacks.onSuccess(signal);
                    return;
                }

                ((e0_2)((TaskRunnable)target).owner).s();
                return;
            }
            case 2: {
                AdapterCallbacks adapterCallbacks = (AdapterCallbacks)target;
                String message = (String)argument;
                AdapterSupport.toMessage(message);
                adapterCallbacks.finish();
                return;
            }
            case 3: {
                ResultSink resultSink = (ResultSink)target;
                String message = (String)argument;
                resultSink.accept(AdapterSupport.toMessage(message));
                return;
            }
            case 4: {
                AdView adView = (AdView)target;
                Context context = (Context)argument;
                // Creates the overlay as a square of 4 density-scaled pixels. Its top margin is
                // the container height minus that size, and gravity 0 lets the margins alone place
                // it at the bottom-left corner.
                adView.overlay = new OverlayView(adView, context);
                // Example: density 2.5 gives (int)10.0 = 10, so in a container 250 pixels high the
                // top margin is 240.
                int size = (int)(adView.density * 4.0f);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
                size = (int)(4.0f * adView.density);
                CustomView container = adView.container;
                layoutParams.setMargins(0, container.height - size, 0, 0);
                layoutParams.gravity = 0;
                container.addView(adView.overlay, layoutParams);
                return;
            }
            case 5: {
                AdHandler adHandler = (AdHandler)target;
                ActionRequest request = (ActionRequest)argument;

                // getClass() throws NullPointerException when the container is null, so the branch
                // stops before any later work.
                CustomView container = adHandler.container;
                container.getClass();
                AdJsonObject json = request.json;
                int id = json.getIntOrZero("id");
                boolean isModule = json.getBoolean("is_module");
                Session session = SdkCore.getSession();
                ModuleWebView moduleWebView;
                // For module requests, an existing web view is reused from the session's modules,
                // looked up by module_id. Otherwise a new ModuleWebView is built for this
                // container.
                if(isModule) {
                    int moduleId = json.getIntOrZero("module_id");
                    moduleWebView = (ModuleWebView)session.modules.get(moduleId);
                    // An unknown module id is reported and the container is left with no host. No
                    // reply is sent to the request.
                    if(moduleWebView == null) {
                        n_2 report = new n_2(15);
                        report.u("Module WebView created with invalid id");
                        report.r(errorLevel);
                        container.setHost(null, ErrorType.OTHER);
                        return;
                    }

                    moduleWebView.attach(request, id, container);
                    moduleWebView.start();
                }
                else {
                    try {
                        moduleWebView = ModuleWebView.create(container.context, request, id, container);
                    }
                    catch(RuntimeException exception) {
                        n_2 report = new n_2(15);
                        report.u(exception.toString() + ": during WebView initialization.");
                        report.u(" Disabling AdColony.");
                        report.r(errorLevel);
                        AdapterSupport.disable();
                        container.setHost(null, ErrorType.OTHER);
                        return;
                    }
                }

                // The same view is stored under the request id in both modules and options. Case 6
                // removes both entries and detaches the view only when both were present.
                container.modules.put(id, moduleWebView);
                container.options.put(id, moduleWebView);
                // The reply carries the web view's module id. It also carries the MRAID module id
                // when the view implements MraidHost.
                AdJsonObject result = new AdJsonObject();
                JsonUtil.putInt(moduleWebView.getWebViewModuleId(), result, "module_id");
                if(moduleWebView instanceof MraidHost) {
                    int mraidModuleId = ((MraidHost)moduleWebView).getAdcModuleId();
                    JsonUtil.putInt(mraidModuleId, result, "mraid_module_id");
                }

                request.reply(result).send();
                container.setHost(moduleWebView, ErrorType.OTHER);
                return;
            }
            case 6: {
                AdHandler adHandler = (AdHandler)target;
                ActionRequest request = (ActionRequest)argument;

                CustomView container = adHandler.container;
                container.getClass();
                int id = request.json.getIntOrZero("id");
                Session session = SdkCore.getSession();
                // Both entries for the id are removed before the check, so an id with only one
                // entry loses it too. If either entry was missing, the request origin is told that
                // the id was not found.
                View view = (View)container.options.remove(Integer.valueOf(id));
                ModuleWebView moduleWebView = (ModuleWebView)container.modules.remove(Integer.valueOf(id));
                if(moduleWebView == null || view == null) {
                    SessionRegistry sessionRegistry = session.getSessionRegistry();
                    String idText = "" + id;
                    sessionRegistry.getClass();
                    SessionRegistry.reportNotFound(request.origin, idText);
                }
                else {
                    // A managed module is also unregistered from the session's module registry by
                    // its module id before the view leaves the container.
                    if(moduleWebView instanceof ManagedModule) {
                        ModuleRegistry moduleRegistry = session.getModuleRegistry();
                        ManagedModule managedModule = (ManagedModule)moduleWebView;
                        moduleRegistry.getClass();
                        moduleRegistry.unregister(((WebHost)managedModule).getAdcModuleId());
                    }

                    container.removeView(moduleWebView);
                }
                return;
            }
            case 7: {
                WebHost webHost = (WebHost)target;
                // When messages are enabled, the argument string is placed inside a JavaScript
                // call that dispatches it to the named module. Otherwise nothing is evaluated.
                if(webHost.getEnableMessages()) {
                    String moduleName = webHost.moduleName;
                    webHost.evaluate("NativeLayer.dispatch_messages(ADC3_update(" + ((String)argument) + "), \'" + moduleName + "\');");
                }

                return;
            }
            case 8: {
                RegistryHolder registryHolder = (RegistryHolder)target;
                ActionRequest request = (ActionRequest)argument;

                PendingAd pendingAd = (PendingAd)((ConcurrentHashMap)registryHolder.registry.pending).get(request.json.getStringOrEmpty("id"));
                return;
            }
            case 9: {
                RegistryHolder registryHolder = (RegistryHolder)target;
                ActionRequest request = (ActionRequest)argument;

                PendingAd pendingAd = (PendingAd)((ConcurrentHashMap)registryHolder.registry.pending).get(request.json.getStringOrEmpty("id"));
                return;
            }
            case 10: {
                SessionRegistry sessionRegistry = ((RegistryHolder)target).registry;
                ActionRequest request = (ActionRequest)argument;

                sessionRegistry.getClass();
                // Without an application context nothing happens, not even a reply.
                Context context = SdkCore.context;
                if(context != null) {
                    AdJsonObject json = request.json;
                    String adSessionId = json.getStringOrEmpty("ad_session_id");
                    // Builds a new container for the ad session. All of its maps and handler lists
                    // are created empty before any handler can use them.
                    CustomView container = new CustomView(context.getApplicationContext(), adSessionId);
                    container.bindings = new HashMap<>();
                    container.cache = new HashMap<>();
                    container.modules = new HashMap<>();
                    container.sessions = new HashMap<>();
                    container.listeners = new HashMap<>();
                    container.values = new HashMap<>();
                    container.options = new HashMap<>();
                    container.handlers = new ArrayList<>();
                    container.handlerNames = new ArrayList<>();
                    AdJsonObject settings = request.json;
                    boolean transparent = settings.getBoolean("transparent");
                    // Color 0 is fully transparent in ARGB.
                    if(transparent) {
                        container.setBackgroundColor(0);
                    }

                    container.id = settings.getIntOrZero("id");
                    container.width = settings.getIntOrZero("width");
                    container.height = settings.getIntOrZero("height");
                    container.moduleId = settings.getIntOrZero("module_id");
                    container.viewabilityEnabled = settings.getBoolean("viewability_enabled");
                    // Id 1 marks the main container. The flag is cleared again further down when
                    // the request gives a nonzero width.
                    container.isMain = container.id == 1;
                    Session session = SdkCore.getSession();
                    // Only when both width and height are 0 does the container take its size from
                    // the launch info: the fullscreen rectangle or the screen rectangle, depending
                    // on the container's fullscreen flag. Any other pair becomes explicit layout
                    // params.
                    if(container.width == 0 && container.height == 0) {
                        LaunchInfo launchInfo = session.getLaunchInfo();
                        Rect rect = container.fullscreen ? launchInfo.getFullscreenRect() : launchInfo.getScreenRect();
                        container.width = rect.width();
                        container.height = rect.height();
                    }
                    else {
                        container.setLayoutParams(new FrameLayout.LayoutParams(container.width, container.height));
                    }

                    // Registers eight global handlers, one for each view kind and each create or
                    // destroy action, using AdHandler modes 0 to 7. Each handler is kept in
                    // container.handlers and its name in container.handlerNames, in the same
                    // order, so the two lists line up by index.
                    AdHandler videoCreateHandler = new AdHandler(container, 0);
                    SdkCore.addHandler("VideoView.create", videoCreateHandler);
                    container.handlers.add(videoCreateHandler);
                    AdHandler videoDestroyHandler = new AdHandler(container, 1);
                    SdkCore.addHandler("VideoView.destroy", videoDestroyHandler);
                    container.handlers.add(videoDestroyHandler);
                    AdHandler webCreateHandler = new AdHandler(container, 2);
                    SdkCore.addHandler("WebView.create", webCreateHandler);
                    container.handlers.add(webCreateHandler);
                    AdHandler webDestroyHandler = new AdHandler(container, 3);
                    SdkCore.addHandler("WebView.destroy", webDestroyHandler);
                    container.handlers.add(webDestroyHandler);
                    AdHandler textCreateHandler = new AdHandler(container, 4);
                    SdkCore.addHandler("TextView.create", textCreateHandler);
                    container.handlers.add(textCreateHandler);
                    AdHandler textDestroyHandler = new AdHandler(container, 5);
                    SdkCore.addHandler("TextView.destroy", textDestroyHandler);
                    container.handlers.add(textDestroyHandler);
                    AdHandler imageCreateHandler = new AdHandler(container, 6);
                    SdkCore.addHandler("ImageView.create", imageCreateHandler);
                    container.handlers.add(imageCreateHandler);
                    AdHandler imageDestroyHandler = new AdHandler(container, 7);
                    SdkCore.addHandler("ImageView.destroy", imageDestroyHandler);
                    container.handlers.add(imageDestroyHandler);
                    container.handlerNames.add("VideoView.create");
                    container.handlerNames.add("VideoView.destroy");
                    container.handlerNames.add("WebView.create");
                    container.handlerNames.add("WebView.destroy");
                    container.handlerNames.add("TextView.create");
                    container.handlerNames.add("TextView.destroy");
                    container.handlerNames.add("ImageView.create");
                    container.handlerNames.add("ImageView.destroy");
                    // A VideoView is added up front but hidden, since visibility 8 is View.GONE.
                    container.videoView = new VideoView(container.context);
                    container.videoView.setVisibility(8);
                    container.addView(container.videoView);
                    container.setClipToPadding(false);
                    // When viewability is enabled, a Setting task for this container is scheduled
                    // with a delay of 200, carrying the advanced_viewability flag.
                    if(container.viewabilityEnabled) {
                        boolean advancedViewability = request.json.getBoolean("advanced_viewability");
                        AdExecutor.schedule(new Setting(container, advancedViewability), 200L);
                    }

                    ((HashMap)sessionRegistry.containers).put(adSessionId, container);
                    // The container is already registered under its session id here. So even when
                    // no pending ad exists and the branch returns without a reply, the container
                    // stays in the registry. A zero width attaches the container to the pending ad
                    // of the same session, while a nonzero width marks it as not main.
                    if(json.getIntOrZero("width") == 0) {
                        PendingAd pendingAd = (PendingAd)((ConcurrentHashMap)sessionRegistry.pending).get(adSessionId);
                        if(pendingAd == null) {
                            SessionRegistry.reportNotFound(request.origin, adSessionId);
                            return;
                        }

                        pendingAd.container = container;
                    }
                    else {
                        container.isMain = false;
                    }

                    // Success is replied only after registration and, for a zero width, attachment
                    // to a pending ad.
                    AdJsonObject result = new AdJsonObject();
                    JsonUtil.putBoolean(result, "success", true);
                    request.reply(result).send();
                }

                return;
            }
            case 11: {
                SessionRegistry sessionRegistry = ((RegistryHolder)target).registry;
                ActionRequest request = (ActionRequest)argument;

                sessionRegistry.getClass();
                // Finds the container for the ad session and removes it through the registry, or
                // reports the id as not found. No reply is sent either way.
                String adSessionId = request.json.getStringOrEmpty("ad_session_id");
                CustomView container = (CustomView)((HashMap)sessionRegistry.containers).get(adSessionId);
                if(container == null) {
                    SessionRegistry.reportNotFound(request.origin, adSessionId);
                }
                else {
                    sessionRegistry.removeContainer(container);
                }

                return;
            }
            case 12: {
                // Builds a Controller.create message by hand. It holds the device info tagged with
                // os_name android, a fixed file name under the file system root, origin 0 and an
                // m_id taken from the module registry's counter. The counter is post-incremented,
                // so each call gets a new id.
                AdJsonObject deviceInfo = SdkCore.getSession().getDeviceInfo().json;
                AdJsonObject message = new AdJsonObject();
                JsonUtil.putString(deviceInfo, "os_name", "android");
                JsonUtil.putString(message, "filepath", (String)SdkCore.getSession().getFileSystem().rootPath + "7bf3a1e7bbd31e612eda3310c2cdb8075c43c6b5");
                JsonUtil.putJson(message, "info", deviceInfo);
                JsonUtil.putInt(0, message, "m_origin");
                JsonUtil.putInt(((ModuleRegistry)target).nextId++, message, "m_id");
                JsonUtil.putString(message, "m_type", "Controller.create");
                ActionRequest request = new ActionRequest(message);
                // A RuntimeException while launching the controller is reported and disables the
                // SDK instead of propagating.
                try {
                    Context context = (Context)argument;
                    new Controller(context, request).launch();
                }
                catch(RuntimeException exception) {
                    n_2 report = new n_2(15);
                    report.u(exception.toString() + ": during WebView initialization.");
                    report.u(" Disabling AdColony.");
                    report.r(errorLevel);
                    AdapterSupport.disable();
                }

                return;
            }
            case 13: {
                ((Session)target).dispatcher.dispatch(new DispatchEvent(((ActionRequest)argument)));
                return;
            }
            case 14: {
                String event = (String)argument;
                // The hook event is put in a payload with the session type and id. That payload is
                // turned into a JSON string and stored as the message field of an iab_hook
                // message, which is sent under CustomMessage.controller_send, so the receiver gets
                // the nested JSON as text.
                AdJsonObject message = new AdJsonObject();
                AdJsonObject payload = new AdJsonObject();
                JsonUtil.putInt(((HookSession)target).type, payload, "session_type");
                JsonUtil.putString(payload, "session_id", ((HookSession)target).id);
                JsonUtil.putString(payload, "event", event);
                JsonUtil.putString(message, "type", "iab_hook");
                JsonUtil.putString(message, "message", payload.toString());
                new ActionRequest(0, message, "CustomMessage.controller_send").send();
                return;
            }
            case 15: {
                MessageTask messageTask = (MessageTask)target;
                AdJsonObject result = (AdJsonObject)argument;
                // Replies to the task's original sender with the prepared result.
                messageTask.sender.reply(result).send();
                return;
            }
            case 16: {
                AppOptionsRequest appOptionsRequest = (AppOptionsRequest)target;
                AlertDialog.Builder dialogBuilder = (AlertDialog.Builder)argument;
                // The shown flag is set before the dialog is displayed, and the dialog returned by
                // show() is kept on the request.
                appOptionsRequest.shown = true;
                AlertDialog dialog = dialogBuilder.show();
                appOptionsRequest.dialog = dialog;
                return;
            }
            case 17: {
                ((List)((ResolverContext)target).listeners).add(((Resolver)argument));
                return;
            }
            case 18: {
                ((Controller)argument).stop();
                ((Session)target).getLogger().flush();
                return;
            }
            case 19: {
                FileHandler fileHandler = (FileHandler)target;
                FileManager fileManager = fileHandler.manager;
                ActionRequest request = (ActionRequest)argument;

                fileManager.getClass();
                AdJsonObject json = request.json;
                String path = json.getStringOrEmpty("filepath");
                String data = json.getStringOrEmpty("data");
                String encoding = json.getStringOrEmpty("encoding");
                // UTF-8 is used only when encoding is exactly utf8. An IOException while writing
                // is answered with success false rather than thrown.
                boolean utf8 = encoding.equals("utf8");
                // Every file case prepares the session file system before it touches any path.
                SdkCore.getSession().getFileSystem().prepare();
                AdJsonObject result = new AdJsonObject();
                try {
                    FileManager.writeFile(path, data, utf8);
                    JsonUtil.putBoolean(result, "success", true);
                    request.reply(result).send();
                }
                catch(IOException unused_ex) {
                    JsonUtil.putBoolean(result, "success", false);
                    request.reply(result).send();
                }

                // The FileManager is released after the reply, whether the write succeeded or
                // failed.
                FileManager.release(fileHandler.manager);
                return;
            }
            case 20: {
                ActionRequest request = (ActionRequest)argument;
                AdJsonObject json = request.json;
                String path = json.getStringOrEmpty("filepath");
                File file = new File(path);
                FileHandler fileHandler = (FileHandler)target;
                fileHandler.manager.getClass();
                SdkCore.getSession().getFileSystem().prepare();
                AdJsonObject result = new AdJsonObject();
                // The boolean from FileManager.deleteFile alone decides the success value in the
                // reply.
                if(FileManager.deleteFile(file)) {
                    JsonUtil.putBoolean(result, "success", true);
                    request.reply(result).send();
                }
                else {
                    JsonUtil.putBoolean(result, "success", false);
                    request.reply(result).send();
                }

                FileManager.release(fileHandler.manager);
                return;
            }
            case 21: {
                FileHandler fileHandler = (FileHandler)target;
                FileManager fileManager = fileHandler.manager;
                ActionRequest request = (ActionRequest)argument;

                fileManager.getClass();
                String path = request.json.getStringOrEmpty("filepath");
                SdkCore.getSession().getFileSystem().prepare();
                AdJsonObject result = new AdJsonObject();
                // File.list returns null when the path is not a readable directory, which is
                // answered with success false. Otherwise each name becomes one entry in the
                // entries array.
                String[] entries = new File(path).list();
                if(entries != null) {
                    PageLoader entryList = JsonUtil.newArray();
                    for(int index = 0; index < entries.length; ++index) {
                        String entryName = entries[index];
                        AdJsonObject entry = new AdJsonObject();
                        JsonUtil.putString(entry, "filename", entryName);
                        // The folder flag comes from checking the path joined with the entry name,
                        // not the bare name.
                        if(new File(c_2.j(path, entryName)).isDirectory()) {
                            JsonUtil.putBoolean(entry, "is_folder", true);
                        }
                        else {
                            JsonUtil.putBoolean(entry, "is_folder", false);
                        }

                        entryList.add(entry);
                    }

                    JsonUtil.putBoolean(result, "success", true);
                    JsonUtil.putArray(result, "entries", entryList);
                    request.reply(result).send();
                }
                else {
                    JsonUtil.putBoolean(result, "success", false);
                    request.reply(result).send();
                }

                FileManager.release(fileHandler.manager);
                return;
            }
            case 22: {
                FileHandler fileHandler = (FileHandler)target;
                FileManager fileManager = fileHandler.manager;
                ActionRequest request = (ActionRequest)argument;

                fileManager.getClass();
                AdJsonObject json = request.json;
                String path = json.getStringOrEmpty("filepath");
                String encoding = json.getStringOrEmpty("encoding");
                boolean utf8 = encoding == null ? false : encoding.equals("utf8");
                SdkCore.getSession().getFileSystem().prepare();
                AdJsonObject result = new AdJsonObject();
                try {
                    // The whole file is read into memory and returned as a single data string.
                    StringBuilder contents = FileManager.readFile(path, utf8);
                    JsonUtil.putBoolean(result, "success", true);
                    JsonUtil.putString(result, "data", contents.toString());
                    request.reply(result).send();
                }
                catch(IOException unused_ex) {
                    JsonUtil.putBoolean(result, "success", false);
                    request.reply(result).send();
                }

                FileManager.release(fileHandler.manager);
                return;
            }
            case 23: {
                FileHandler fileHandler = (FileHandler)target;
                FileManager fileManager = fileHandler.manager;
                ActionRequest request = (ActionRequest)argument;

                fileManager.getClass();
                AdJsonObject json = request.json;
                String path = json.getStringOrEmpty("filepath");
                String newPath = json.getStringOrEmpty("new_filepath");
                SdkCore.getSession().getFileSystem().prepare();
                AdJsonObject result = new AdJsonObject();
                try {
                    // renameTo signals failure by returning false. Any exception is also answered
                    // with success false.
                    if(new File(path).renameTo(new File(newPath))) {
                        JsonUtil.putBoolean(result, "success", true);
                        request.reply(result).send();
                    }
                    else {
                        JsonUtil.putBoolean(result, "success", false);
                        request.reply(result).send();
                    }
                }
                catch(Exception unused_ex) {
                    JsonUtil.putBoolean(result, "success", false);
                    request.reply(result).send();
                }

                FileManager.release(fileHandler.manager);
                return;
            }
            case 24: {
                FileHandler fileHandler = (FileHandler)target;
                FileManager fileManager = fileHandler.manager;
                ActionRequest request = (ActionRequest)argument;

                fileManager.getClass();
                String path = request.json.getStringOrEmpty("filepath");
                SdkCore.getSession().getFileSystem().prepare();
                AdJsonObject result = new AdJsonObject();
                try {
                    // result tells whether the path exists, while success only says that the check
                    // ran. An exception sets both to false and prints its stack trace.
                    JsonUtil.putBoolean(result, "result", new File(path).exists());
                    JsonUtil.putBoolean(result, "success", true);
                    request.reply(result).send();
                }
                catch(Exception exception) {
                    JsonUtil.putBoolean(result, "result", false);
                    JsonUtil.putBoolean(result, "success", false);
                    request.reply(result).send();
                    exception.printStackTrace();
                }

                FileManager.release(fileHandler.manager);
                return;
            }
            case 25: {
                FileHandler fileHandler = (FileHandler)target;
                FileManager fileManager = fileHandler.manager;
                ActionRequest request = (ActionRequest)argument;

                fileManager.getClass();
                AdJsonObject json = request.json;
                String path = json.getStringOrEmpty("filepath");
                SdkCore.getSession().getFileSystem().prepare();
                AdJsonObject result = new AdJsonObject();
                try {
                    // The file stream is wrapped in a SliceInputStream with offset and size taken
                    // from the request, which default to 0 when missing. When gunzip is set, the
                    // stream is further wrapped in a GZIPInputStream with a 1024-byte buffer.
                    int offset = json.getIntOrZero("offset");
                    int size = json.getIntOrZero("size");
                    boolean gunzip = json.getBoolean("gunzip");
                    String outputPath = json.getStringOrEmpty("output_filepath");
                    InputStream inputStream = new SliceInputStream(new FileInputStream(path), offset, size);
                    if(gunzip) {
                        inputStream = new GZIPInputStream(inputStream, 1024);
                    }

                    // With an empty output_filepath, the bytes come back in data. ISO-8859-1 maps
                    // each byte to exactly one char, so the reported size equals the byte count.
                    // Otherwise the bytes are copied to the output file and their total is
                    // reported. Example: 3000 bytes arrive as reads of 1024, 1024 and 952, giving
                    // size 3000.
                    if(outputPath.equals("")) {
                        // available() only sets the builder's initial capacity. The loop ends when
                        // read returns -1.
                        StringBuilder data = new StringBuilder(inputStream.available());
                        byte[] buffer = new byte[1024];
                        while(true) {
                            int read = inputStream.read(buffer, 0, 1024);
                            if(read < 0) {
                                break;
                            }

                            data.append(new String(buffer, 0, read, "ISO-8859-1"));
                        }

                        JsonUtil.putInt(data.length(), result, "size");
                        JsonUtil.putString(result, "data", data.toString());
                    }
                    else {
                        FileOutputStream outputStream = new FileOutputStream(outputPath);
                        byte[] buffer = new byte[1024];
                        int total = 0;
                        while(true) {
                            int read = inputStream.read(buffer, 0, 1024);
                            if(read < 0) {
                                break;
                            }

                            outputStream.write(buffer, 0, read);
                            total += read;
                        }

                        outputStream.close();
                        JsonUtil.putInt(total, result, "size");
                    }

                    inputStream.close();
                    JsonUtil.putBoolean(result, "success", true);
                    request.reply(result).send();
                }
                catch(IOException unused_ex) {
                    JsonUtil.putBoolean(result, "success", false);
                    request.reply(result).send();
                }
                catch(OutOfMemoryError unused_ex) {
                    n_2 report = new n_2(15);
                    report.u("Out of memory error - disabling AdColony.");
                    report.r(errorLevel);
                    SdkCore.getSession().restart();
                    JsonUtil.putBoolean(result, "success", false);
                    request.reply(result).send();
                }

                FileManager.release(fileHandler.manager);
                return;
            }
            case 26: {
                FileHandler fileHandler = (FileHandler)target;
                FileManager fileManager = fileHandler.manager;
                ActionRequest request = (ActionRequest)argument;

                fileManager.getClass();
                AdJsonObject json = request.json;
                String path = json.getStringOrEmpty("filepath");
                String bundlePath = json.getStringOrEmpty("bundle_path");
                // Unpacks a bundle file into separate files. Each output name is an element of
                // bundle_filenames appended directly to filepath, and the reply lists every
                // entry's size in order.
                PageLoader bundleFilenames = JsonUtil.getArray(json, "bundle_filenames");
                SdkCore.getSession().getFileSystem().prepare();
                AdJsonObject result = new AdJsonObject();
                try {
                    File bundleFile = new File(bundlePath);
                    RandomAccessFile bundle = new RandomAccessFile(bundleFile, "r");
                    // Each entry header is read as a 32-byte name, an int that is skipped, then
                    // the entry's data offset and data size.
                    byte[] entryName = new byte[0x20];
                    // The first header int is skipped; the second gives the number of entries.
                    bundle.readInt();
                    int entryCount = bundle.readInt();
                    PageLoader fileSizes = new PageLoader(21);
                    byte[] buffer = new byte[1024];
                    for(int index = 0; index < entryCount; ++index) {
                        // entry headers are 44 bytes each and follow the 8-byte bundle header
                        bundle.seek(index * 44 + 8);
                        bundle.read(entryName);
                        bundle.readInt();
                        int entryOffset = bundle.readInt();
                        int entrySize = bundle.readInt();
                        // Each entry size is collected for the file_sizes array returned on
                        // success.
                        fileSizes.addSize(entrySize);
                        String outputPath;
                        try {
                            // Takes the output name at the same index as the entry. A missing name
                            // closes the bundle, replies with success false and releases the
                            // FileManager before returning.
                            outputPath = path + ((JSONArray)bundleFilenames.array).get(index);
                        }
                        catch(JSONException unused_ex) {
                            n_2 report = new n_2(15);
                            report.u("Couldn\'t extract file name at index ");
                            report.t(index);
                            report.u(" unpacking ad unit bundle at ");
                            report.u(bundlePath);
                            report.r(errorLevel);
                            bundle.close();
                            JsonUtil.putBoolean(result, "success", false);
                            request.reply(result).send();
                            FileManager.release(fileHandler.manager);
                            return;
                        }

                        // An output path that resolves outside the folder of filepath stops the
                        // whole unpack with success false. Files already extracted stay on disk.
                        if(!isWithinFolder(path, outputPath)) {
                            bundle.close();
                            JsonUtil.putBoolean(result, "success", false);
                            request.reply(result).send();
                            FileManager.release(fileHandler.manager);
                            return;
                        }

                        bundle.seek(entryOffset);
                        FileOutputStream outputStream = new FileOutputStream(outputPath);
                        // Copies the entry in 1024-byte chunks and then one remainder read.
                        // Example: a 2500-byte entry gives 2 full chunks and a remainder of 452
                        // bytes.
                        int fullChunks = entrySize / 1024;
                        int remainder = entrySize % 1024;
                        for(int chunk = 0; chunk < fullChunks; ++chunk) {
                            bundle.read(buffer, 0, 1024);
                            outputStream.write(buffer, 0, 1024);
                        }

                        bundle.read(buffer, 0, remainder);
                        outputStream.write(buffer, 0, remainder);
                        outputStream.close();
                    }

                    bundle.close();
                    // The bundle file is deleted only after every entry has been extracted.
                    bundleFile.delete();
                    JsonUtil.putBoolean(result, "success", true);
                    JsonUtil.putArray(result, "file_sizes", fileSizes);
                    request.reply(result).send();
                }
                catch(IOException unused_ex) {
                    // A failure to open or read the bundle is logged with its path and answered
                    // with success false.
                    c_2.u(0, 0, ((StringBuilder)c_2.g(15, "Failed to find or open ad unit bundle at path: ", bundlePath).c).toString(), true);
                    JsonUtil.putBoolean(result, "success", false);
                    request.reply(result).send();
                }
                catch(OutOfMemoryError unused_ex) {
                    n_2 report = new n_2(15);
                    report.u("Out of memory error - disabling AdColony.");
                    report.r(errorLevel);
                    SdkCore.getSession().restart();
                    JsonUtil.putBoolean(result, "success", false);
                    request.reply(result).send();
                }

                FileManager.release(fileHandler.manager);
                return;
            }
            case 27: {
                FileHandler fileHandler = (FileHandler)target;
                FileManager fileManager = fileHandler.manager;
                ActionRequest request = (ActionRequest)argument;

                fileManager.getClass();
                String path = request.json.getStringOrEmpty("filepath");
                SdkCore.getSession().getFileSystem().prepare();
                AdJsonObject result = new AdJsonObject();
                try {
                    if(new File(path).mkdir()) {
                        JsonUtil.putBoolean(result, "success", true);
                        request.reply(result).send();
                    }
                    else {
                        JsonUtil.putBoolean(result, "success", false);
                        request.reply(result).send();
                    }
                }
                catch(Exception unused_ex) {
                    JsonUtil.putBoolean(result, "success", false);
                    request.reply(result).send();
                }

                FileManager.release(fileHandler.manager);
                return;
            }
            default: {
                // The pending handle is cleared first. While the SDK is enabled, the branch then
                // either ends the session on a missed heartbeat, releases the task when the
                // session is paused, or reschedules the task after the session's heartbeat
                // interval.
                Releasable releasable = (Releasable)target;
                releasable.handle = null;
                if(SdkCore.isEnabled()) {
                    Session session = SdkCore.getSession();
                    Heartbeat heartbeat = (Heartbeat)argument;
                    // A zero elapsed value counts as a timeout only when the session settings are
                    // enabled. With the settings disabled, the check always passes on to the pause
                    // test.
                    if(heartbeat.getElapsed() != 0L || !session.settings.enabled) {
                        if(session.paused) {
                            releasable.release();
                            return;
                        }

                        AdExecutor.schedule(((Runnable)releasable.task), session.heartbeatInterval);
                        return;
                    }

                    // On timeout the session is stopped. A report with the timeout, the interval
                    // and the last reply is then built.
                    session.stop();
                    n_2 report = new n_2(15);
                    report.u("Controller heartbeat timeout occurred. ");
                    report.u("Timeout set to: " + heartbeat.timeout + " ms. ");
                    report.u("Interval set to: " + session.heartbeatInterval + " ms. ");
                    report.u("Heartbeat last reply: ");
                    LongRunningJob lastReply = (LongRunningJob)releasable.lastReply;
                    // Appends the last reply's text, or the word null when none was recorded.
                    if(lastReply != null) {
                        ((StringBuilder)report.c).append(lastReply.toString());
                    }
                    else {
                        ((StringBuilder)report.c).append("null");
                    }

                    String text = ((StringBuilder)report.c).toString();
                    // The finished text is logged through the session logger, and the task is
                    // released afterwards.
                    SdkCore.getSession().getLogger().log(0, 0, text, true);
                    releasable.release();
                }

                return;
            }
        }

    }

    /**
     * Decides whether filePath lies inside the folder that basePath points into. Appending an
     * underscore makes getParentFile return basePath itself when it ends with a separator, and its
     * containing folder otherwise. Both sides are canonicalized, so dot-dot segments are resolved
     * before the prefix test, and the trailing separator keeps a sibling such as /data/ab from
     * matching /data/a. Example: base /data/x/ gives the folder /data/x/, and /data/x/../y.txt
     * becomes /data/y.txt, which is rejected.
     */
    private static boolean isWithinFolder(String basePath, String filePath) throws IOException {
        File folder = new File(basePath + "_").getAbsoluteFile().getParentFile();
        // Without a parent folder, nothing can lie inside it.
        if(folder == null) {
            return false;
        }

        String folderPath = folder.getCanonicalPath();
        if(!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }

        return new File(filePath).getCanonicalPath().startsWith(folderPath);
    }

    /**
     * This form takes argument before target, and its last int is not stored.
     */
    public ActionTask(int opcode, Object argument, Object target, int extra) {
        this.opcode = opcode;
        this.argument = argument;
        this.target = target;
    }

    /**
     * This form takes target before argument, so callers must follow the parameter order of the
     * constructor they call.
     */
    public ActionTask(int opcode, Object target, Object argument) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }
}
