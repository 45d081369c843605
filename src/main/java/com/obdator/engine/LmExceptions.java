package com.obdator.engine;

/**
 * Holds the license manager's exception types. The checked ones all come from
 * WRLicenseManagerException, so one catch handles them all. Those that extend RuntimeException
 * need no declaration.
 */
public class LmExceptions
{

    /**
     * Thrown when there was an unexpected error.
     */
    public static class WRLicenseManagerUnexpectedError extends WRLicenseManagerException {
        public WRLicenseManagerUnexpectedError(final Throwable e) {
            super(e);
        }

        public WRLicenseManagerUnexpectedError(final String message) {
            super(message);
        }
    }

    /**
     * Thrown when the license engine is not activated.
     */
    public static class WRLicenseManagerEngineNotActivated extends RuntimeException
    {
        WRLicenseManagerEngineNotActivated( String msg ) { super( msg ); }
    }

    /**
     * Thrown to report that the license has expired.
     */
    public static class WRLicenseManagerEngineLicenseExpired extends RuntimeException
    {
        WRLicenseManagerEngineLicenseExpired( String msg ) { super( msg ); }
    }

    /**
     * Thrown when the network is not connected.
     */
    public static class WRLicenseManagerNetworkNotConnected extends WRLicenseManagerNetworkError {
        public WRLicenseManagerNetworkNotConnected(final Throwable e) {
            super(e);
        }

        public WRLicenseManagerNetworkNotConnected(final String message) {
            super(message);
        }
    }

    /**
     * Thrown on a network error.
     */
    public static class WRLicenseManagerNetworkError extends WRLicenseManagerException {
        public WRLicenseManagerNetworkError(final Throwable e) {
            super(e);
        }

        public WRLicenseManagerNetworkError(final String message) {
            super(message);
        }
    }

    /**
     * Thrown when the login fails.
     */
    public static class WRLicenseManagerLoginFailed extends WRLicenseManagerException {
        public WRLicenseManagerLoginFailed(final Throwable e) {
            super(e);
        }

        public WRLicenseManagerLoginFailed(final String message) {
            super(message);
        }
    }


    /**
     * Counts as a license check failure, so a catch for WRLicenseManagerLicenseCheckFailure also
     * handles it.
     */
    public static class WRLicenseManagerTooManyActivations extends WRLicenseManagerLicenseCheckFailure {
        public WRLicenseManagerTooManyActivations(final String message) {
            super(message);
        }
    }


    /**
     * Thrown when checking the license fails.
     */
    public static class WRLicenseManagerLicenseCheckFailure extends WRLicenseManagerException {
        public WRLicenseManagerLicenseCheckFailure(Throwable e) {super(e);}

        public WRLicenseManagerLicenseCheckFailure(String msg) {
            super(msg);
        }
    }

    /**
     * Thrown when the keycode is not related to the account.
     */
    public static class WRLicenseManagerKeycodeNotRelatedToAccount extends
                                                                  WRLicenseManagerLicenseCheckFailure {
        public WRLicenseManagerKeycodeNotRelatedToAccount(final String accountName) {
            super(accountName);
        }
    }

    /**
     * Thrown when a complete keycode is used in an app that is not the complete app.
     */
    public static class WRLicenseManagerLicenseCheckCompleteKeycodeInNonCompleteApp extends
              WRLicenseManagerLicenseCheckFailure {
        public WRLicenseManagerLicenseCheckCompleteKeycodeInNonCompleteApp(final String accountName) {
            super(accountName);
        }
    }

    /**
    * Thrown when the credentials used for the license check are invalid.
    */
    public static class WRLicenseManagerLicenseCheckCredentialsInvalid extends
             WRLicenseManagerLicenseCheckFailure {
        public WRLicenseManagerLicenseCheckCredentialsInvalid(final String accountName) {
            super(accountName);
        }
    }


    /**
     * Thrown when the keycode is associated with another account.
     */
    public static class WRLicenseManagerKeycodeAssociatedWithOtherAccount extends
                                                                     WRLicenseManagerLicenseCheckFailure {
        public WRLicenseManagerKeycodeAssociatedWithOtherAccount(final String accountName) {
            super(accountName);
        }
    }

    /**
     * Thrown when the keycode and the account don't match.
     */
    public static class WRLicenseManagerKeycodeAccountMismatch extends
                                                          WRLicenseManagerLicenseCheckFailure {
        public WRLicenseManagerKeycodeAccountMismatch(final String accountName) {
            super(accountName);
        }
    }

    /**
     * Thrown when the keycode is disabled.
     */
    public static class WRLicenseManagerDisabledKeycode extends
                                                      WRLicenseManagerLicenseCheckFailure {
        public WRLicenseManagerDisabledKeycode(final String accountName) {
            super(accountName);
        }
    }

    /**
     * Thrown when the keycode is invalid.
     */
    public static class WRLicenseManagerInvalidKeycode extends
                                                     WRLicenseManagerLicenseCheckFailure {
        public WRLicenseManagerInvalidKeycode(final String accountName) {
            super(accountName);
        }
    }

    /**
     * This exception is thrown when there is an error with the license manager. Subclasses of
     * this exception are more specific.
     */
    public static class WRLicenseManagerException extends Exception
    {
        public WRLicenseManagerException( Throwable e ) { super( e ); }
        public WRLicenseManagerException( String msg ) { super( msg ); }
    }
}
