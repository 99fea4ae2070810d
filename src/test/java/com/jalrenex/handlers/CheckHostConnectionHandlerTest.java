/*
 * Exercises CheckHostConnectionHandler through a minimal jBPM process. A helper builds start,
 * work-item and end nodes, registers the handler for the CheckHost work item, runs the process
 * with host set to localhost and returns the status the handler wrote back. One test opens a
 * server socket on port 22 and expects true, then expects false once it is closed. Another test
 * captures standard output around an abort call.
 */
package com.jalrenex.handlers;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Collections;

import org.drools.core.impl.InternalKnowledgeBase;
import org.drools.core.impl.KnowledgeBaseFactory;
import org.jbpm.process.core.datatype.impl.type.ObjectDataType;
import org.jbpm.ruleflow.core.RuleFlowProcessFactory;
import org.jbpm.workflow.instance.WorkflowProcessInstance;
import org.junit.Test;
import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.process.ProcessInstance;

public class CheckHostConnectionHandlerTest {

    /**
     * HostName is filled from the process variable host, and the Status output is copied into
     * status, so the returned value is whatever the handler placed under Status.
     */
    private Object runProcess() {
        RuleFlowProcessFactory factory = RuleFlowProcessFactory.createProcess("check");
        factory.name("check").packageName("com.jalrenex")
            .variable("host", new ObjectDataType()).variable("status", new ObjectDataType())
            .startNode(1).done()
            .workItemNode(2).workName("CheckHost").inMapping("HostName", "host").outMapping("Status", "status").done()
            .endNode(3).done()
            .connection(1, 2).connection(2, 3);
        InternalKnowledgeBase kbase = KnowledgeBaseFactory.newKnowledgeBase();
        kbase.addProcess(factory.validate().getProcess());
        KieSession ksession = kbase.newKieSession();
        ksession.getWorkItemManager().registerWorkItemHandler("CheckHost", new CheckHostConnectionHandler());
        ProcessInstance pi = ksession.startProcess("check", Collections.singletonMap("host", "localhost"));
        // Completion shows the handler finished the work item inside startProcess; otherwise the
        // instance would still be waiting at node 2.
        assertEquals(ProcessInstance.STATE_COMPLETED, pi.getState());
        return ((WorkflowProcessInstance) pi).getVariable("status");
    }

    @Test
    public void checkGivesStatus() throws Exception {
        try (ServerSocket ssh = new ServerSocket(22)) {
            assertEquals(true, runProcess());
        }
        // Once try-with-resources has closed the socket, the same process run is expected to
        // report false.
        assertEquals(false, runProcess());
    }

    @Test
    public void abortPrints() {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        new CheckHostConnectionHandler().abortWorkItem(null, null);
        // The console is restored before asserting, so only the text from abortWorkItem is
        // compared.
        System.setOut(console);
        assertEquals(" process has been aborted" + System.lineSeparator(), out.toString());
    }
}
