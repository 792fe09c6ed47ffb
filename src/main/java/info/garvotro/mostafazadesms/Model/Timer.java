/*
 * Holds one scheduled SMS: hour, minute and day as strings, the command text to send, and the id
 * of the job last scheduled for it.
 */
package info.garvotro.mostafazadesms.Model;

public class Timer {
    /**
     * The jobs parse hour and minute as numbers and match day against fixed strings, so these
     * texts must fit those checks.
     */
    private String hour, minute, day, command;
    /**
     * Zero until a job is scheduled; onRunJob matches a firing job against this value.
     */
    private int jobId;

    public Timer() {
    }

    public Timer(String hour, String minute, String day, String command) {
        this.hour = hour;
        this.minute = minute;
        this.day = day;
        this.command = command;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    /**
     * No padding is added: hour 7 and minute 5 give 7:5. If either part is null the result is
     * empty.
     */
    public String getTime() {
        if (hour!=null && minute!=null)
            return hour + ":" + minute;
        return "";
    }
}
