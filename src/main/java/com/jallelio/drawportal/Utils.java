/*
 * Unchecked exception types are grouped here as static nested classes, so they are named Utils.X
 * and need no Utils instance. Each has only a constructor that passes its message to
 * RuntimeException, so its type and message are all it carries.
 */
package com.jallelio.drawportal;

// Exception types the app records in its crash log (and throws where a state cannot go on).
public class Utils {
    /**
     * Like every class here, it extends RuntimeException, so it can be thrown without a throws
     * clause. Any catch of RuntimeException or Exception also takes it.
     */
    public static class AccountDisabledDeleted extends RuntimeException {
        public AccountDisabledDeleted(String message) {
            super(message);
        }
    }

    public static class AdSizeException extends RuntimeException {
        public AdSizeException(String message) {
            super(message);
        }
    }

    public static class AuthMissingException extends RuntimeException {
        public AuthMissingException(String message) {
            super(message);
        }
    }

    public static class AuthUIDeleteAccntException extends RuntimeException {
        public AuthUIDeleteAccntException(String message) {
            super(message);
        }
    }

    public static class AuthUIException extends RuntimeException {
        public AuthUIException(String message) {
            super(message);
        }
    }

    public static class AuthUISignOutException extends RuntimeException {
        public AuthUISignOutException(String message) {
            super(message);
        }
    }

    public static class BillingClientException extends RuntimeException {
        public BillingClientException(String message) {
            super(message);
        }
    }

    public static class BillingClientNotReadyException extends RuntimeException {
        public BillingClientNotReadyException(String message) {
            super(message);
        }
    }

    /**
     * The only constructor takes a message, so a causing exception can only be attached afterwards
     * through initCause.
     */
    public static class BufferRestoreException extends RuntimeException {
        public BufferRestoreException(String message) {
            super(message);
        }
    }

    public static class CRException extends RuntimeException {
        public CRException(String message) {
            super(message);
        }
    }

    public static class ConfigNotReadyException extends RuntimeException {
        public ConfigNotReadyException(String message) {
            super(message);
        }
    }

    public static class ContactsException extends RuntimeException {
        public ContactsException(String message) {
            super(message);
        }
    }

    public static class CreateBuffersException extends RuntimeException {
        public CreateBuffersException(String message) {
            super(message);
        }
    }

    public static class DBConfigException extends RuntimeException {
        public DBConfigException(String message) {
            super(message);
        }
    }

    public static class EmailVerifyException extends RuntimeException {
        public EmailVerifyException(String message) {
            super(message);
        }
    }

    public static class GetParcelDataException extends RuntimeException {
        public GetParcelDataException(String message) {
            super(message);
        }
    }

    public static class InsertImageException extends RuntimeException {
        public InsertImageException(String message) {
            super(message);
        }
    }

    public static class InstallSrcException extends RuntimeException {
        public InstallSrcException(String message) {
            super(message);
        }
    }

    public static class InvitesDisabled extends RuntimeException {
        public InvitesDisabled(String message) {
            super(message);
        }
    }

    public static class ItemAlreadyOwnedException extends RuntimeException {
        public ItemAlreadyOwnedException(String message) {
            super(message);
        }
    }

    public static class LoginStatusException extends RuntimeException {
        public LoginStatusException(String message) {
            super(message);
        }
    }

    public static class MailboxOpenDrawingException extends RuntimeException {
        public MailboxOpenDrawingException(String message) {
            super(message);
        }
    }

    public static class MetricsException extends RuntimeException {
        public MetricsException(String message) {
            super(message);
        }
    }

    public static class PackageException extends RuntimeException {
        public PackageException(String message) {
            super(message);
        }
    }

    /**
     * Its type and message are all that tell it apart; it holds no fields of its own.
     */
    public static class ParcelUnknownTypeException extends RuntimeException {
        public ParcelUnknownTypeException(String message) {
            super(message);
        }
    }

    public static class PurchaseFunctionException extends RuntimeException {
        public PurchaseFunctionException(String message) {
            super(message);
        }
    }

    public static class PurchaseIDException extends RuntimeException {
        public PurchaseIDException(String message) {
            super(message);
        }
    }

    public static class PurchasingDisabled extends RuntimeException {
        public PurchasingDisabled(String message) {
            super(message);
        }
    }

    public static class RemoteConfigException extends RuntimeException {
        public RemoteConfigException(String message) {
            super(message);
        }
    }

    public static class SaveFileException extends RuntimeException {
        public SaveFileException(String message) {
            super(message);
        }
    }

    public static class SaveParcelDataException extends RuntimeException {
        public SaveParcelDataException(String message) {
            super(message);
        }
    }

    public static class ToolPackException extends RuntimeException {
        public ToolPackException(String message) {
            super(message);
        }
    }

    public static class UpdateException extends RuntimeException {
        public UpdateException(String message) {
            super(message);
        }
    }

    public static class UpdateMailboxException extends RuntimeException {
        public UpdateMailboxException(String message) {
            super(message);
        }
    }

    public static class UpdateProfileException extends RuntimeException {
        public UpdateProfileException(String message) {
            super(message);
        }
    }

    /**
     * Being a RuntimeException, it also carries the stack trace of the place where it was created,
     * even if it is only recorded and never thrown.
     */
    public static class UserGeneratedReport extends RuntimeException {
        public UserGeneratedReport(String message) {
            super(message);
        }
    }

    public static class UserMismatchException extends RuntimeException {
        public UserMismatchException(String message) {
            super(message);
        }
    }

    /**
     * None of these classes declares a serialVersionUID, so Java computes one for each class.
     */
    public static class VersionException extends RuntimeException {
        public VersionException(String message) {
            super(message);
        }
    }
}
