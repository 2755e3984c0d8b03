/*
 * Stand-in for java.security.acl.Group, removed from the JDK in Java 14, which Jackrabbit 1.x's
 * security code still uses: the interface alone, compiled into stubs/target/java-base-patch and
 * given back to java.base with --patch-module java.base=<that folder> and
 * --add-exports java.base/java.security.acl=ALL-UNNAMED.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Group extends Principal {

  boolean addMember(Principal user);

  boolean removeMember(Principal user);

  boolean isMember(Principal member);

  Enumeration<? extends Principal> members();
}
