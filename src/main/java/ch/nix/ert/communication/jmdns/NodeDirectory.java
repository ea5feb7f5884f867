package ch.nix.ert.communication.jmdns;

import ch.nix.ert.communication.NodeDirectoryInterface;
import ch.nix.ert.message.DataItem;
import ch.nix.ert.message.InternalKey;
import ch.nix.ert.message.Node;

import java.io.IOException;
import java.util.Hashtable;
import java.util.SortedMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.log4j.Logger;

public class NodeDirectory implements NodeDirectoryInterface {
	static Logger				logger		= Logger.getLogger(NodeDirectory.class);

	private JmDNS				jmdns;
	// we have to keep record about our published ServiceInfo objects, as we
	// have nowhere else to store this (key=keypartitionID, data = ServiceInfo)
	private Hashtable			registeredServiceTable	= new Hashtable();

	private NodeDirectoryListener	nodeDirectoryListener	= new NodeDirectoryListener();

	public NodeDirectory() {

		try {
			jmdns = new JmDNS();
			jmdns.addServiceListener("_master._ert._tcp.local.", nodeDirectoryListener);
		} catch (IOException e) {
			logger.error("Error creating zeroconf service (JmDNS)" + e);
			// Without JmDNS no partition can be published or found
			throw new IllegalStateException("Error creating zeroconf service (JmDNS)" + e);
		}
	}

	
	public void publish(DataItem data) {
		InternalKey firstInternalKey = data.getFirstInternalKey();
		InternalKey lastInternalKey = data.getLastInternalKey();
		int keyPartitionId = data.getKeyPartitionId();

		Hashtable props = new Hashtable();

		//check if something is already published with this keyGroupId and don't overwrite this information!
		if(nodeDirectoryListener.getKeyPartitionList().containsKey(firstInternalKey))  {//this is not allowed, refuse to insert
			logger.info("There is already something published with this KeyGroup-ID: "+firstInternalKey+", I don't overwrite this informatin");
			return;
		}
		
		//check, if this PartitionID already has been registered
		String publishedInfo= firstInternalKey.toString();
		if(registeredServiceTable.containsKey(new Integer(keyPartitionId))) {
			//the publishedKg is already published, but has changed in meantime, delete all information concerning this kgId, and republish it!
			ServiceInfo oldServiceInfo = (ServiceInfo) registeredServiceTable.get(new Integer(keyPartitionId));
			
			String oldPublishedInfo = oldServiceInfo.getName();
			logger.info("KeyPartition was already published, but has changed in meantime, I will update my Directory from: "+oldPublishedInfo + " to: "+ publishedInfo);
			//if only irrelevant information has been changed, don't republish it!
			if(publishedInfo.equals(oldPublishedInfo)) {
				logger.info("KeyPartition has changed, but is not relevant for NodeDirectory, so I don't re-publish anything now");
				return;
			} else {
				logger.info("KeyPartition has changed, and changes are relevant for NodeDirectory, I will now re-publish the updated information");
				jmdns.unregisterService (oldServiceInfo);
				registeredServiceTable.remove(new Integer(keyPartitionId));
			}
		}	
		props.put("keygroup", publishedInfo);
		ServiceInfo newServiceInfo = new ServiceInfo("_master._ert._tcp.local.", publishedInfo+"._master._ert._tcp.local.", 1099, 0, 0, props);

		try  {
			logger.info("Register KeyPartition: (" +firstInternalKey+"-"+lastInternalKey+") with ID: "+keyPartitionId+" (JmDNS ServiceInfo: "+newServiceInfo.getNiceTextString()+")");
			jmdns.registerService(newServiceInfo);
			//we have to keep track about our internal published servicesInfo, as jmDNS uses it's own datastructure to store the information, and we need this information to remove our services
			registeredServiceTable.put(new Integer(keyPartitionId),newServiceInfo);
		} catch (IOException e) {
			System.out.println("ERROR registering zeroconf service (JmDNS) "+e);
			logger.error("Error registering KeyPartition in zeroconf service (JmDNS)");
		}
	}

	public void unpublish(DataItem data) {
		int keyPartitionId = data.getKeyPartitionId();
		
		ServiceInfo oldServiceInfo = (ServiceInfo)registeredServiceTable.get(new Integer(keyPartitionId));
		
		if(oldServiceInfo!=null)  {
			logger.info("Unregister KeyPartition with ID: "+keyPartitionId+" (JmDNS ServiceInfo: "+oldServiceInfo.getNiceTextString()+")");
			jmdns.unregisterService(oldServiceInfo);
		}
		registeredServiceTable.remove(new Integer(keyPartitionId));
		
	}
	
	
	/**
	 * Searches the known key partitions for the node responsible for the
	 * internal key of the given DataItem.
	 * 
	 * The head map up to (excluding) the subsequent key of the item's key
	 * contains all partitions starting at or below that key. If it is empty,
	 * the key is lower than the first known partition and null is returned.
	 * Otherwise the partition with the highest start key (lastKey) is the
	 * responsible one, and its node is returned as direct destination.
	 */
	public DataItem findNode(DataItem data) {
		if (data.getInternalKey() == null) {
			return null;
		} else {
			SortedMap headMap = nodeDirectoryListener.getKeyPartitionList().headMap(data.getInternalKey().getSubsequentInternalKey());
			if(!headMap.isEmpty()) {
				//set the direct destination to this node
				Node node = (Node)(nodeDirectoryListener.getKeyPartitionList().get(headMap.lastKey()));
				DataItem returnData = new DataItem();
				returnData.setDirectDestination(node);
				return returnData;
			} else {
				return null;
			}
			
		}
	}
}
