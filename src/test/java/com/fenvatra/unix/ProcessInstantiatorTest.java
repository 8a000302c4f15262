/*
 * Tests ProcessInstantiator's argument handling and ProcessExecutor on real commands, so a Unix
 * system with sh, true, false and ls is required.
 */
package com.fenvatra.unix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProcessInstantiatorTest {

	@Test
	public void mainRunsFirstMiddleAndLastCommandsAndKeepsTheirReturnCodes() {
		// processes and commands are static and keep entries across calls, so they are cleared
		// before main runs.
		ProcessInstantiator.processes.clear();
		ProcessInstantiator.commands.clear();

		// -p1 gives the first command, each -p a middle one and -pn the last, so four processes
		// result; ls on a missing directory exits with 2.
		ProcessInstantiator.main(new String[] {"-p1", "true", "-p", "false", "-p", "sh -c exit", "-pn", "ls /nonexistent-dir"});

		assertEquals(4, ProcessInstantiator.processes.size());
		assertEquals("true", ProcessInstantiator.processes.get(0).getCommand());
		assertEquals(0, ProcessInstantiator.processes.get(0).getRetCode());
		assertEquals(1, ProcessInstantiator.processes.get(1).getRetCode());
		assertEquals("ls /nonexistent-dir", ProcessInstantiator.processes.get(3).getCommand());
		assertEquals(2, ProcessInstantiator.processes.get(3).getRetCode());
	}

	/** A child that writes much to standard error before it ends its output still finishes. */
	@Test
	public void aCommandFillingStandardErrorFinishes() throws Exception {
		java.io.File script = java.io.File.createTempFile("noisy", ".sh");
		script.deleteOnExit();
		java.nio.file.Files.write(script.toPath(), "head -c 200000 /dev/zero >&2\necho done\n".getBytes());
		ProcessExecutor executor = new ProcessExecutor();
		executor.setCommand("sh " + script.getPath());
		executor.start();
		executor.join(20000);
		assertEquals(0, executor.getRetCode());
	}

	@Test(expected = Exception.class)
	public void unknownArgumentIsRefused() throws Exception {
		ProcessInstantiator.processInboundArguments(new String[] {"-x", "true"});
	}
}
