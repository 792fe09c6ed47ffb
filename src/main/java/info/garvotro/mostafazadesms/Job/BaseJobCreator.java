package info.garvotro.mostafazadesms.Job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class BaseJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        // Tags must equal the TAG constants used when building requests; an unknown tag returns
        // null, so no job is created for it.
        switch (tag) {
            case SmsJobDaily.TAG:
                return new SmsJobDaily();
            case SmsJob.TAG:
                return new SmsJob();
            default:
                return null;
        }
    }
}
