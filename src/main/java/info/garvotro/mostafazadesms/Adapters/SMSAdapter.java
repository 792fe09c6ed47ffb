/*
 * Shows SMS messages as chat-style rows. Each item is a string map read by key: "type" chooses the
 * side and the avatar, "body" is the text, and "date" is epoch milliseconds turned into a relative
 * age by TimeAgo.
 */
package info.garvotro.mostafazadesms.Adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import info.garvotro.mostafazadesms.R;
import info.garvotro.mostafazadesms.Utils.TimeAgo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SMSAdapter extends RecyclerView.Adapter<SMSAdapter.SMSViewHolder> {

    private ArrayList<HashMap<String, String>> smsList;
    private String whichActivity;

    public SMSAdapter(ArrayList<HashMap<String, String>> smsList, String whichActivity) {

        this.smsList = smsList;
        this.whichActivity = whichActivity;
    }

    @NonNull
    @Override
    public SMSViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SMSViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sms_recycler, parent, false));
    }

    @Override
    public void onBindViewHolder(SMSViewHolder holder, int position) {
        // Each map is expected to hold "type", "body" and "date".
        HashMap<String, String> item = smsList.get(position);

        // Type "1" aligns the row to the start and shows the circuit image; any other value aligns
        // it to the end and shows the user image. Both images have their visibility set on every
        // bind because holders are recycled.
        if (item.get("type").equals("1")) {
            holder.relativeLayout.setGravity(Gravity.START);
            holder.circuitImg.setVisibility(View.VISIBLE);
            holder.userImg.setVisibility(View.GONE);
        } else {
            holder.relativeLayout.setGravity(Gravity.END);
            holder.userImg.setVisibility(View.VISIBLE);
            holder.circuitImg.setVisibility(View.GONE);
        }

        holder.sms.setText(item.get("body"));

        Date d2 = new Date();
        // The age is the current time minus the stored milliseconds, so a message stored 90000 ms
        // ago passes 90000 to TimeAgo. Long.valueOf throws NumberFormatException if "date" is not
        // numeric.
        long diffInMs = d2.getTime() - Long.valueOf(item.get("date"));
        holder.date.setText(TimeAgo.toDuration(diffInMs));

    }

    @Override
    public int getItemCount() {
        return smsList.size();
    }

    class SMSViewHolder extends RecyclerView.ViewHolder {
        TextView sms;
        TextView date;
        RelativeLayout relativeLayout;
        CircleImageView circuitImg;
        CircleImageView userImg;


        SMSViewHolder(@NonNull View itemView) {
            super(itemView);
            sms = itemView.findViewById(R.id.textView_sms);
            date = itemView.findViewById(R.id.textView_date);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            circuitImg = itemView.findViewById(R.id.circuit_image);
            userImg = itemView.findViewById(R.id.user_image);
        }
    }
}
