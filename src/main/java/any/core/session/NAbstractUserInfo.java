/*
 * Base class for the session's user record: a login flag, a user id and a default user id read
 * from configuration.
 */
package any.core.session;

import any.core.config.NConfig;

import java.io.Serializable;

public abstract class NAbstractUserInfo implements Serializable {

	private static final long serialVersionUID = 2993854276797870887L;

	/**
	 * Defaults to false, so isValidSession rejects the user until setLogin(true) is called.
	 */
	private boolean isLogin;

	public boolean isLogin() {

		return isLogin;
	}

	public void setLogin( boolean isLogin ) {

		this.isLogin = isLogin;
	}

	/**
	 * Read from configuration once for each new instance, not for each call.
	 */
	private String defaultUserId = NConfig.getString( "/anyworks/default-user-id" );

	public String getDefaultUserId() {

		return defaultUserId;
	}

	public void setDefaultUserId( String defaultUserId ) {

		this.defaultUserId = defaultUserId;
	}

	private String userId;

	public String getUserId() {

    	return userId;
    }

	public void setUserId( String userId ) {

    	this.userId = userId;
    }

}
