/*
 * Response payload for the LoginResponse root element, keeping the LoginResult text as a String.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "loginResult"
})
@XmlRootElement(name = "LoginResponse")
public class LoginResponse {

    // Bound by explicit name because the element is capitalised; the field stays null when the
    // reply has no LoginResult.
    @XmlElement(name = "LoginResult")
    protected String loginResult;

    public String getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(String value) {
        this.loginResult = value;
    }

}
