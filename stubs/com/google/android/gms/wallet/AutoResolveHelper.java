// Stand-in for Google Pay (com.google.android.gms.wallet), which Maven Central does not serve: turns a payment task's outcome into an activity result for the calling activity.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    /**
     * When the task completes, the activity gets onActivityResult(requestCode, ...): RESULT_OK
     * with the payment data, or RESULT_ERROR with the failure's status.
     */
    public static <TResult> void resolveTask(Task<TResult> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> completed) {
                Intent data = new Intent();
                int resultCode;
                if (completed.isSuccessful()) {
                    TResult result = completed.getResult();
                    if (result instanceof PaymentData) {
                        ((PaymentData) result).putIntoIntent(data);
                    }
                    resultCode = Activity.RESULT_OK;
                } else {
                    // Every failure becomes RESULT_ERROR with its status here, so no user dialog
                    // is ever shown; the library's helper instead starts the resolution of a
                    // resolvable failure, which is how it brings up the payment sheet, and only
                    // reports errors it cannot resolve.
                    Exception exception = completed.getException();
                    Status status = exception instanceof ApiException
                            ? ((ApiException) exception).getStatus()
                            : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(exception));
                    data.putExtra(EXTRA_STATUS, status);
                    resultCode = RESULT_ERROR;
                }
                deliverResult(activity, requestCode, resultCode, data);
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return data.getParcelableExtra(EXTRA_STATUS);
    }

    /** Posts onActivityResult to the activity; the VK stand-in's login answers through it too. */
    public static void deliverResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, resultCode, data);
                } catch (NoSuchMethodException | IllegalAccessException e) {
                    Log.e("AutoResolveHelper", "cannot deliver the result", e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        });
    }
}
