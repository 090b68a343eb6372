package com.quaratec.mifan.model.bo;

import com.quaratec.mifan.model.TokenModel;
import com.quaratec.mifan.model.UserModel;

/**
 * Reply of register and login: the user and the token.
 */
public class RegisterBo {
    private UserModel user;
    private TokenModel token;

    public UserModel getUser() {
        return user;
    }

    public TokenModel getToken() {
        return token;
    }
}
