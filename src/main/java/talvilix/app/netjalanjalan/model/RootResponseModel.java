/*
 * Public-field response shape with status, message, hp and a nested result that carries an error
 * message.
 */
package talvilix.app.netjalanjalan.model;

public class RootResponseModel {
    public String status;
    public ResultModel result;
    public String message;
    public String hp;

    public static class ResultModel {
        public String error_message;
    }
}
