package com.fenvatra.unix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProcessInstantiatorTest {

	@Test
	public void mainRunsFirstMiddleAndLastCommandsAndKeepsTheirReturnCodes() {
		ProcessInstantiator.processes.clear();
		ProcessInstantiator.commands.clear();

		ProcessInstantiator.main(new String[] {"-p1", "true", "-p", "false", "-p", "sh -c exit", "-pn", "ls /nonexistent-dir"});

		assertEquals(4, ProcessInstantiator.processes.size());
		assertEquals("true", ProcessInstantiator.processes.get(0).getCommand());
		assertEquals(0, ProcessInstantiator.processes.get(0).getRetCode());
		assertEquals(1, ProcessInstantiator.processes.get(1).getRetCode());
		assertEquals("ls /nonexistent-dir", ProcessInstantiator.processes.get(3).getCommand());
		assertEquals(2, ProcessInstantiator.processes.get(3).getRetCode());
	}

	@Test(expected = Exception.class)
	public void unknownArgumentIsRefused() throws Exception {
		ProcessInstantiator.processInboundArguments(new String[] {"-x", "true"});
	}
}
