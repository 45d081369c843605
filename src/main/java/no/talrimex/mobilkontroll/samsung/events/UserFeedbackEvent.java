package no.talrimex.mobilkontroll.samsung.events;

import no.talrimex.mobilkontroll.samsung.R;

/**
 * A POJO representing an event on how the user should get feedback, e.g. for an error
 * such as not success on executing a command.
 */
public class UserFeedbackEvent {

    /**
     * The message to be displayed
     */
    private final String message;
    /**
     * Defaults match Type.ERROR, so an event with no setType call shows as an error.
     */
    private int titleRes = R.string.error_message_title;
    private int iconRes = android.R.drawable.ic_dialog_alert;



    public UserFeedbackEvent(String message){
        this.message = message;
    }

    /**
     *
     * @return the message to display
     */
    public String getMessage(){
        return this.message;
    }

    /**
     * Only ERROR and INFORMATION change the resources; t must not be null.
     */
    public void setType(Type t){
        if(t.equals(Type.ERROR)){
            titleRes = R.string.error_message_title;
            iconRes = android.R.drawable.ic_dialog_alert;
        }else if(t.equals(Type.INFORMATION)){
            titleRes = R.string.information_message_title;
            iconRes = android.R.drawable.ic_dialog_info;
        }
    }


    public int getTitle(){
        return titleRes;
    }

    public int getIconRes(){
        return iconRes;
    }


    public enum Type {
        ERROR, INFORMATION
    }
}
