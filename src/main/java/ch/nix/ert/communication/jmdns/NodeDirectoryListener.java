package ch.nix.ert.communication.jmdns;

import ch.nix.ert.message.InternalKey;
import ch.nix.ert.message.Node;

import java.util.TreeMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * This class is always listening, and puts all the services of the type it
 * is registered for in a TreeMap (ordered by their keyGroupID's)
 * 
 */
public class NodeDirectoryListener implements ServiceListener {

	private TreeMap nodeDirectory;

	public NodeDirectoryListener() {
		nodeDirectory = new TreeMap();
	}
	
	public TreeMap getKeyPartitionList() {
		return nodeDirectory;
	}

	public void addService(JmDNS jmdns, String type, String name) {
		//the name includes the type information too, therefore truncate it
		String shortname = name.substring(0,name.length()-(type.length()+1));
		//it could happen that by some strange intentions there are names with a closing ], and other information after that one, in this case, we have to ignore this one
		if(shortname.endsWith("]")) {
			return;
		}
		
		InternalKey key = new InternalKey(shortname);
		ServiceInfo info = jmdns.getServiceInfo(type,name);
		// A service that does not answer within the timeout is resolved in the background, and
		// resolveService adds it then
		if(info == null) {
			jmdns.requestServiceInfo(type,name);
			return;
		}
		Node value = new Node(info.getAddress(),info.getPort());
		nodeDirectory.put(key, value);
	}

	public void removeService(JmDNS jmdns, String type, String name) {
		String shortname = name;
		if(shortname.endsWith(("."+type))) {
			shortname = name.substring(0,name.length()-(type.length()+1));
		}
		//it could happen that by some strange intentions there are names with a closing ], and other information after that one, in this case, we have to ignore this one
		if(shortname.endsWith("]")) {
			return;
		}
		InternalKey key = new InternalKey(shortname);
		nodeDirectory.remove(key);
	}

	public void resolveService(JmDNS jmdns, String type, String name, ServiceInfo info) {
		System.out.println("RESOLVED: " + info);
		if(info != null) {
			addService(jmdns, type, info.getName() + "." + type);
		}
	}
}
