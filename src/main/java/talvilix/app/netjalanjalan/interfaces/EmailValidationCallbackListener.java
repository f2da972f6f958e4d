/*
 * Callback contract that answers whether a given email string is valid.
 */
package talvilix.app.netjalanjalan.interfaces;

public interface EmailValidationCallbackListener {
    public abstract boolean isEmailValid(String email_input);
}
