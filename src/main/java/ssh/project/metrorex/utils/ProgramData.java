/*
 * One schedule entry: the hour and minute of a train with its station, line, time_type and display
 * colors; getTime formats the time through Utility.getTime.
 */
package ssh.project.metrorex.utils;

public class ProgramData {
    public int hour;
    public int minute;
    public int time_type;
    public String stationName = "test";
    public String lineName;
    public String backgroundColor = "#FF0000FF";
    public String textColor = "#FFFFFFFF";

    public ProgramData(String backgroundColor, String textColor) {
        super();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public String getTime() {
        return Utility.getTime(hour, minute);
    }
}
