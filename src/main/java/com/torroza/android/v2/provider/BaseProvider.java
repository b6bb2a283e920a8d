package com.torroza.android.v2.provider;

import android.os.Message;

import com.torroza.android.v2.Task;

public abstract class BaseProvider {
	public boolean isSdkInitialized = false;
	
	// notifies the task's handler that an ad has been received successfully
	public void fireAdReceived(final Task task) {
		if (task != null) {
			Message msg = new Message();
			msg.what = 100001;
			msg.obj = task;
			task.handler.sendMessage(msg);
		}
	}

	// notifies the task's handler that an ad has failed
	public void fireAdFailed(final Task task) {
		if (task != null) {
			Message msg = new Message();
			msg.what = 100002;
			// Failure codes -3, -2 and -1 are kept. Any other status is forced to -1; for example
			// 0 or -5 both become -1.
			if (!(-3 <= task.status && task.status < 0)) {
				task.status = -1;
			}
			msg.obj = task;
			task.handler.sendMessage(msg);
		}
	}

 	public void fireAdDismissed(final Task task) {
		if (task != null) {
			Message msg = new Message();
			msg.what = 100006;
			msg.obj = task;
			task.handler.sendMessage(msg);
		}
	}
}
