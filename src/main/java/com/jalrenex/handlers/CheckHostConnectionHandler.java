/*
 * Checks whether a host accepts a TCP connection on port 22, as a KIE work item handler.
 * executeWorkItem reads the "HostName" parameter, passes it to checkConnectivity and completes the
 * item with the boolean outcome. Abort only logs.
 */
package com.jalrenex.handlers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Collections;

import org.kie.api.runtime.process.WorkItem;
import org.kie.api.runtime.process.WorkItemHandler;
import org.kie.api.runtime.process.WorkItemManager;

public class CheckHostConnectionHandler implements WorkItemHandler {

    public void executeWorkItem(WorkItem wi, WorkItemManager manager) {
        System.out.println("print CheckURLHandler info ");
        String hostName = (String) wi.getParameter("HostName");
        boolean status = checkConnectivity(hostName);
        System.out.println(" connection to the host : " + hostName + " and status is :" + status);
        // The result map holds one entry, so the process reads the outcome under the key "Status".
        manager.completeWorkItem(wi.getId(), Collections.singletonMap("Status", status));
    }

    public void abortWorkItem(WorkItem wi, WorkItemManager manager) {
        System.out.println(" process has been aborted");
    }

    /**
     * Returns true only after a TCP connect succeeds; any IOException, including a timeout or
     * unresolved host, returns false.
     */
    public boolean checkConnectivity( String hostName ){
        Socket sock = null;
        boolean isReachable = false;
        try{
            sock = null;
            isReachable = false;
            // The port is fixed at 22, so only hosts listening there count as reachable.
            SocketAddress sockaddr = new InetSocketAddress(hostName, 22);
            sock = new Socket();
            int timeoutMs = 5000;   // 5 seconds
            // Waits at most 5000 ms before a timeout exception.
            sock.connect(sockaddr, timeoutMs);
            isReachable = true;
        } catch( IOException e ){
        } finally {
            try{
                // A close failure is rethrown unchecked, so the method throws instead of
                // returning.
                if( sock != null ) sock.close();
            } catch( IOException e){
                throw new RuntimeException(e);
            }
        }
        return isReachable;
    }
}
