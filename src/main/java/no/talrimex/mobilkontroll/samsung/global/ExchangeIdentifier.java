/*
 * Holds four Exchange account fields, each filled by its own setter. verify checks whether they
 * are complete, and equals matches a platform Account by its email address alone.
 */
package no.talrimex.mobilkontroll.samsung.global;

import android.app.enterprise.Account;
import android.text.TextUtils;

public class ExchangeIdentifier
{
    public void setDomain(String domain)
    {
        this.domain = domain;
    }
    public void setUsername(String username)
    {
        this.username = username;
    }
    public void setServer(String server)
    {
        this.server = server;
    }
    public void setEmailadress(String emailadress)
    {
        this.emailadress = emailadress;
    }
    String domain;
    String username;
    String server;
    String emailadress;

	@Override
	public boolean equals(Object object)
	{
		// Only an Account can match, so any other object, including another ExchangeIdentifier or
		// null, gives false.
		if (object instanceof Account)
		{
			Account acc = (Account)object;
			if (acc.mEmailAddress.equals(this.emailadress))
				return true;
		}
		return false;
	}
    public boolean verify(String exchangeExceptionError)
    {
    	// With no error string, domain, username, server and email must all be non-empty, where
    	// null and "" both count as empty.
    	if (null == exchangeExceptionError)
    	{
            if (TextUtils.isEmpty(this.domain) ||
                TextUtils.isEmpty(this.username) ||
                TextUtils.isEmpty(this.server) ||
                TextUtils.isEmpty(this.emailadress))
        	{
            	return false;
        	}
        	else
            	return true;
    	}
    	else
    	{
    		// When an error string is given, only the email is required.
    		return !TextUtils.isEmpty(this.emailadress);
    	}
    }

    public boolean hasEmail()
    {
    	return !TextUtils.isEmpty(this.emailadress);
    }


	public String getEmailadress() {
		return emailadress;
	}

	public String getDomain() {
		return domain;
	}

	public String getUsername() {
		return username;
	}

	public String getServer() {
		return server;
	}
}
