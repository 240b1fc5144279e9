/*
 * A WorkManager job that makes Firebase fetch a fresh ID token for the signed-in user and, when
 * that succeeds, stores the token in OZDataSingleton2 and Prefs. doWork only starts the request
 * and the listener runs later, so the job reports success before the token arrives, and also when
 * the refresh fails or no user is signed in.
 */
package com.oz.mobile.task;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.oz.api.OZDataSingleton2;
import com.oz.mobile.util.Prefs;

public class RefreshTokenTask extends Worker
{
    private static final String TAG = "RefreshTokenTask";

    public RefreshTokenTask(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork()
    {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // When getCurrentUser() gives null, nothing is attempted.
        if (user != null) {
            // Passing true makes Firebase skip any cached token and ask for a new one.
            user.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task)
                    {
                        // On success the singleton is marked non-anonymous, and the same token
                        // is stored both in the singleton and in Prefs.
                        if (task.isSuccessful() && task.getResult() != null) {
                            OZDataSingleton2.getInstance().setIsAnonymous(false);
                            OZDataSingleton2.getInstance().setAccessToken(task.getResult().getToken());

                            Prefs.get().setAccessToken(task.getResult().getToken());
                        }
                    }
                });
        }

        return Result.success();
    }
}
