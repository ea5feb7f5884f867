package ch.nix.ert.communication.netty2;

import java.util.Hashtable;

import net.gleamynode.netty2.Session;

public class SessionManager {
private static Hashtable sessionHash = new Hashtable();

public static Session getSessionForAddress(String ip) {
  Session s = (Session)sessionHash.get(ip);
  return(s);
}
public static void addAddressForSession(String ip, Session session) {
  sessionHash.put(ip, session);
}
public static void removeAddressForSession(String ip, Session session) {
  // only while ip still maps to this session, so a closing session never drops a newer one
  sessionHash.remove(ip, session);
}
public static int getSize() {
  return(sessionHash.size());
}
}
