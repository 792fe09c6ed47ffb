/*
 * Lists devices in a RecyclerView, showing each device's name and SIM number. Tapping the name,
 * the number or the row opens DeviceActivity with the row index as the "position" extra. The
 * Context is taken from the parent in onCreateViewHolder, which always runs before any row is
 * bound and clicked. setData swaps the backing list and redraws every row.
 */
package info.garvotro.mostafazadesms.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.garvotro.mostafazadesms.Activities.DeviceActivity;
import info.garvotro.mostafazadesms.Model.Device;
import info.garvotro.mostafazadesms.R;

import java.util.ArrayList;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    /**
     * Captured from the RecyclerView parent and used by the click listeners to start
     * DeviceActivity.
     */
    private Context context;
    private ArrayList<Device> deviceList;

    public DeviceAdapter(ArrayList<Device> deviceList) {

        this.deviceList = deviceList;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device_recycler, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {

        final Device device = deviceList.get(position);

        holder.deviceName.setText(device.getName());
        holder.devicePhone.setText(device.getSIMCardNumber());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DeviceActivity.class);
                // This is the index into deviceList at the time the row was bound.
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        };

        // All three views share one listener, so a tap anywhere on the row navigates in the same
        // way.
        holder.deviceName.setOnClickListener(listener);
        holder.devicePhone.setOnClickListener(listener);
        holder.relativeLayout.setOnClickListener(listener);

    }

    /**
     * Replaces the list reference rather than copying it. Because no diff is computed,
     * notifyDataSetChanged rebinds every row.
     */
    public void setData(ArrayList<Device> newDeviceList){
        this.deviceList = newDeviceList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName;
        TextView devicePhone;
        RelativeLayout relativeLayout;


        DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.textView_device_name);
            devicePhone = itemView.findViewById(R.id.textView_device_phone);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }
    }
}
