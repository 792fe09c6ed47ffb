package info.garvotro.mostafazadesms.Job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class BaseJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        // A weekly tag equals SmsJob.TAG and a daily one starts with SmsJobDaily.TAG; any other
        // tag returns null, so no job is created for it.
        switch (tag) {
            case SmsJob.TAG:
                return new SmsJob();
            default:
                return tag.startsWith(SmsJobDaily.TAG) ? new SmsJobDaily() : null;
        }
    }
}
