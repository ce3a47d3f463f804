package app.drawing;

public class AccountManager {
}
