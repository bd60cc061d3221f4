/*
 * Runs one of several setup jobs for an AdSession, chosen by the mode given at construction. Mode
 * 0 activates Omid once and creates its partner object, recording the outcome in the session's
 * flags. Mode 2 starts a new thread running mode 1 when the controller settings are enabled. Mode
 * 1 builds a JSON post describing the launch and adds it to the session's request queue. Any other
 * mode starts the session's worker.
 */
package app.adcolony;

import android.content.Context;

import a7.TaskCallback;
import cg.JsonUtil;
import k4.AdColony;
import sd.PreferenceUtils;
import z4.ArgumentChecks;

public final class ConfigTask implements Runnable {
	public final int mode;
	public final AdSession owner;

	public ConfigTask(final AdSession session, final int taskMode) {
		mode = taskMode;
		owner = session;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				// Skipped when already activated or when no context is set, so repeated runs do
				// not initialise again.
				if (owner.omidActivated == false && AdColony.context != null) {
					try {
						Context context = AdColony.context.getApplicationContext();
						PreferenceUtils.instance.init(context.getApplicationContext());
						owner.omidActivated = true;

					} catch (IllegalArgumentException exception) {
						androidx.appcompat.app.c_2.u(0, 0,
								((StringBuilder) androidx.appcompat.app.c_2.f(15,
								"IllegalArgumentException when activating Omid").c).toString(), true);
						// A failed init leaves the flag false, which also skips partner creation
						// below.
						owner.omidActivated = false;
					}
				}

				// The partner is created only after a successful activation and only while it is
				// still null, so it is built at most once.
				if (owner.omidActivated && owner.omidPartner == null) {
					try {
						ArgumentChecks.requireNotEmpty("AdColony", "Name is null or empty");
						ArgumentChecks.requireNotEmpty("4.8.0", "Version is null or empty");
						owner.omidPartner = new com.android.billingclient.api.q_2("AdColony", "4.8.0", 6);

					} catch (IllegalArgumentException exception) {
						androidx.appcompat.app.c_2.u(0, 0,
								((StringBuilder) androidx.appcompat.app.c_2.f(15,
								"IllegalArgumentException when creating Omid Partner").c).toString(), true);
						owner.omidActivated = false;
					}
				}

				break;

			case 2:
				if (AdColony.getController().getSettings().enabled)
					new Thread(new ConfigTask(owner, 1)).start();
				break;

			default:
				owner.worker.start();
				break;

			case 1:
				final AdJsonObject data = new AdJsonObject();
				JsonUtil.put(data, "url", owner.SERVICE_URL);
				JsonUtil.put(data, "content_type", "application/json");
				final LaunchInfo info = owner.getLaunchInfo();
				AdJsonObject details;
				// Prefer launch info gathered within two seconds, otherwise use what is available now
				collect: {
					// When the latch is already enabled the wait is skipped. An exception from the
					// deferred call falls through to the same default path.
					if (!info.latch.enabled) {
						try {
							details = JsonUtil.merge(info.getBase(), (AdJsonObject) new DeferredCall(info, 2000L, 0).call());
							details.remove("launch_metadata");
							break collect;
						} catch (Exception exception) {
						}
					}
					details = JsonUtil.merge(info.getBase(), info.getDefaultInfo());
					// launch_metadata is removed from the merged details on both paths.
					details.remove("launch_metadata");
				}
				JsonUtil.put(data, "content", details.toString());
				JsonUtil.put(data, "url", owner.SERVICE_URL);

				if (owner.hasDictionaries) {
					final AdJsonObject dictionary = new AdJsonObject();
					JsonUtil.put(dictionary, "request", "la-req-01");
					JsonUtil.put(dictionary, "response", "la-res-01");
					JsonUtil.putJson(data, "dictionaries_mapping", dictionary);
				}

				// The message is sent as a WebServices.post. Its result goes to a TaskCallback
				// built around this task.
				final ServiceRequest request = new ServiceRequest(new AdMessage(0, data, "WebServices.post"), new TaskCallback(this, 22));
				owner.requestQueue.add(request);
				break;
		}
	}
}
