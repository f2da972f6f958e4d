package talvilix.app.netjalanjalan.utils;

public class SingleTon {

    private static SingleTon mIntance = null;

    private String mString;

    // Constructor should be private to prevent direct instantiation.
    // make call to
    // static method "getIntance()" instead.
    private SingleTon() {
        mString = "Hello";
    }

    /**
     * Always returns the same instance, so a setString call is seen by every later caller.
     */
    public static SingleTon getIntance() {
        if (mIntance == null) {
            mIntance = new SingleTon();
        }
        return mIntance;
    }

    public String getString() {
        return this.mString;
    }

    public void setString(String value) {
        this.mString = value;
    }
}
