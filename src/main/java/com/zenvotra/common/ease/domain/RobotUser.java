/*
 * An EaseUser subtype built only from a username, which goes unchanged to the EaseUser
 * constructor.
 */
package com.zenvotra.common.ease.domain;

import com.easemob.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {

	public RobotUser(String username) {
		super(username);
	}

}
