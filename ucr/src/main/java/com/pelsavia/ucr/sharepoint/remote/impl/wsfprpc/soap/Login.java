/*
 * A JAXB bean for the request body of the Login SOAP operation: with field access, JAXB reads and
 * writes the three fields directly and emits them in the order username, password, domain.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The request wrapper of the Login operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "username",
    "password",
    "domain"
})
@XmlRootElement(name = "Login")
public class Login {

    // A field left null is omitted from the marshalled element, since none is declared nillable.
    protected String username;
    protected String password;
    protected String domain;

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String value) {
        this.domain = value;
    }

}
