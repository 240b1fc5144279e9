package com.oz.mobile.task;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.s;
import com.google.firebase.auth.u;
import com.oz.api.OZDataSingleton2;
import com.oz.mobile.util.Prefs;

public class RefreshTokenTask extends Worker
{
    private static final String TAG = "RefreshTokenTask";

    public RefreshTokenTask(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    /**
     * Returns success at once. The completion listener runs later, so a failed refresh never
     * causes a retry.
     */
    @NonNull
    @Override
    public Result doWork()
    {
        s user = FirebaseAuth.getInstance().a();

        // When a() gives null, nothing is attempted.
        if (user != null) {
            user.a(true)
                .addOnCompleteListener(new OnCompleteListener<u>()
                {
                    @Override
                    public void onComplete(@NonNull Task<u> task)
                    {
                        // On success the singleton is marked non-anonymous, and the same c() value
                        // is stored both in the singleton and in Prefs.
                        if (task.isSuccessful() && task.getResult() != null) {
                            OZDataSingleton2.getInstance().setIsAnonymous(false);
                            OZDataSingleton2.getInstance().setAccessToken(task.getResult().c());

                            Prefs.get().setAccessToken(task.getResult().c());
                        }
                    }
                });
        }

        return Result.success();
    }
}
