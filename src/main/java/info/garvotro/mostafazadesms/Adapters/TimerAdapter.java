/*
 * Renders each Timer as an editable row with a time text, a command field, a weekday spinner, and
 * submit and delete buttons. Tapping the time opens a 24-hour TimePickerDialog with this adapter
 * as its listener. The tapped row index is kept in the position field so that onTimeSet knows
 * which timer to update. Submit checks the fields, writes the timer back, saves it on the active
 * device through SharedPrefManager and reschedules jobs; delete asks for confirmation, cancels the
 * timer's job, removes the timer and saves. The timers list is the one owned by TimerActivity.
 */
package info.garvotro.mostafazadesms.Adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.job.JobManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import info.garvotro.mostafazadesms.BaseApplication;
import info.garvotro.mostafazadesms.Job.SmsJob;
import info.garvotro.mostafazadesms.Job.SmsJobDaily;
import info.garvotro.mostafazadesms.Model.Device;
import info.garvotro.mostafazadesms.Model.Timer;
import info.garvotro.mostafazadesms.R;
import info.garvotro.mostafazadesms.Utils.CustomFontSpinnerAdapter;
import info.garvotro.mostafazadesms.Utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.Arrays;

public class TimerAdapter extends RecyclerView.Adapter<TimerAdapter.TimerViewHolder>
        implements TimePickerDialog.OnTimeSetListener {

    private ArrayList<Timer> timers;
    private AppCompatActivity activity;
    /**
     * Row index of the most recent time tap. It is shared between that click handler and
     * onTimeSet, so the callback updates whichever row was tapped last.
     */
    int position;

    public TimerAdapter(ArrayList<Timer> timers, AppCompatActivity activity) {

        this.timers = timers;
        this.activity = activity;
    }

    @NonNull
    @Override
    public TimerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimerViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_timer_recycler, parent, false));
    }

    @Override
    public void onBindViewHolder(final TimerViewHolder holder, final int position) {
        final Timer timer = timers.get(position);

        holder.textViewTime.setText(timer.getTime());
        holder.editTextCommand.setText(timer.getCommand());

        holder.editTextCommand.setTypeface(Typeface.DEFAULT);

        holder.textViewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(TimerAdapter.this, true);
                timePickerDialog.show(activity.getSupportFragmentManager(), "TimePickerDialog");
                // onTimeSet reads this field, so it must hold the tapped row index by the time the
                // user confirms a time.
                TimerAdapter.this.position = position;
            }
        });

        final String[] weekDaysArray = activity.getResources().getStringArray(R.array.week_days);
        final CustomFontSpinnerAdapter spinnerArrayAdapter = new CustomFontSpinnerAdapter(activity,
                R.layout.item_spinner_default, Arrays.asList(weekDaysArray));
        holder.spinnerWeekDay.setAdapter(spinnerArrayAdapter);
        // Preselects the stored day by matching its string against the week_days entries.
        holder.spinnerWeekDay.setSelection(spinnerArrayAdapter.getPosition(timer.getDay()));
        holder.spinnerWeekDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(Color.WHITE);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        holder.buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the time text and the command must be non-empty; the day is always taken
                // from the spinner's current item.
                if (!holder.textViewTime.getText().toString().equals("") &&
                        !holder.editTextCommand.getText().toString().equals("")) {
                    timer.setCommand(holder.editTextCommand.getText().toString());
                    timer.setDay(holder.spinnerWeekDay.getSelectedItem().toString());
                    // timer is the same object already at this index, so set stores it back
                    // unchanged in identity. The list is then attached to the active device and
                    // all devices are saved.
                    timers.set(position, timer);

                    SharedPrefManager sharedPrefManager = BaseApplication.getSharedPrefManager();
                    ArrayList<Device> devices = sharedPrefManager.getDevices();
                    devices.get(sharedPrefManager.getActiveDevicePosition()).setTimers(timers);
                    sharedPrefManager.setDevices(devices);

                    Toast.makeText(activity, "با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();

                    // The timer's earlier job is cancelled, so a timer submitted again keeps one.
                    // Any day but the daily label schedules SmsJob for this timer and its row
                    // position; the daily jobs are then rebuilt from the saved timers.
                    JobManager.instance().cancel(timer.getJobId());
                    if (!timer.getDay().equals("هرروز"))
                        SmsJob.schedule(timer, position);
                    // Called on every successful submit, including for timers that use the daily
                    // label.
                    SmsJobDaily.schedule();

                } else
                    Toast.makeText(activity, "لطفا اطلاعات را تکمیل کنید!", Toast.LENGTH_SHORT).show();

            }
        });

        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("حذف");
                builder.setMessage("آیا از حذف تایمر مطمئن هستید ؟");
                builder.setNegativeButton("خیر", null);
                builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The job is cancelled while the timer is still in the list, because its
                        // job id is read from it. After the removal, notifyDataSetChanged rebinds
                        // the remaining rows, so their captured positions match the shifted
                        // indices.
                        JobManager.instance().cancel(timers.get(position).getJobId());
                        timers.remove(position);
                        notifyDataSetChanged();

                        SharedPrefManager sharedPrefManager = BaseApplication.getSharedPrefManager();
                        ArrayList<Device> devices = sharedPrefManager.getDevices();
                        // Saved on the active device in the same way as submit, before
                        // SmsJobDaily.schedule runs.
                        devices.get(sharedPrefManager.getActiveDevicePosition()).setTimers(timers);
                        sharedPrefManager.setDevices(devices);
                        SmsJobDaily.schedule();
                    }
                });
                builder.show();

            }
        });

    }

    @Override
    public int getItemCount() {
        return timers.size();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Hour and minute are stored as unpadded decimal strings, so 7:05 becomes "7" and "5".
        // notifyItemChanged rebinds that row so that its time text shows the new value. The whole
        // list is then saved as JSON through setTimers, not through setDevices as submit does.
        timers.get(position).setHour(String.valueOf(hourOfDay));
        timers.get(position).setMinute(String.valueOf(minute));
        notifyItemChanged(position);

        Gson gson = new GsonBuilder().create();
        BaseApplication.getSharedPrefManager().
                setTimers(gson.toJson(timers));
    }

    /**
     * Caches the row's five views, looked up once per inflated layout and reused on each bind.
     */
    class TimerViewHolder extends RecyclerView.ViewHolder {

        TextView textViewTime;
        EditText editTextCommand;
        Spinner spinnerWeekDay;
        Button buttonSubmit;
        Button buttonDelete;

        TimerViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewTime = itemView.findViewById(R.id.tv_time);
            editTextCommand = itemView.findViewById(R.id.et_command);
            spinnerWeekDay = itemView.findViewById(R.id.spinner_week_day);
            buttonSubmit = itemView.findViewById(R.id.btn_submit);
            buttonDelete = itemView.findViewById(R.id.btn_delete);
        }

    }
}
