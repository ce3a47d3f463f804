/*
 * Implements d_2. Its c method ignores the exception and shows the cfs_error_4 text tagged "(err
 * code 1)" through the owning AccountManager.
 */
package app.drawing;

import c.c.b.b.m.d_2;

import com.jallelio.drawportal.R;

public class ErrorCode1Listener implements d_2
{
	public final AccountManager owner;

	public ErrorCode1Listener(AccountManager inOwner)
	{
		owner = inOwner;
	}

	@Override
	public void c(Exception e)
	{
		owner.showMessage(owner.getString(R.string.cfs_error_4) + " (err code 1)");
	}
}
