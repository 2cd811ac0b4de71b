/*
 * Stand-in for Carrot2 2.x's local controller API, which no registry serves. Only the members
 * the program calls; the clustering itself is handed on to the served carrot2-core 4.x Lingo.
 */
package org.carrot2.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a process: its input component, each filter in turn, then its output component.
 */
public class LocalControllerBase implements LocalController {
	private final Map<String, LocalComponentFactory> factories = new HashMap<String, LocalComponentFactory>();
	private final Map<String, LocalProcessBase> processes = new HashMap<String, LocalProcessBase>();

	public void addLocalComponentFactory(String key, LocalComponentFactory factory) throws DuplicatedKeyException {
		if (factories.containsKey(key))
			throw new DuplicatedKeyException(key);
		factories.put(key, factory);
	}

	public void addProcess(String key, LocalProcessBase process) throws InitializationException, MissingComponentException {
		for (String component : process.components())
			if (!factories.containsKey(component))
				throw new MissingComponentException(component);
		processes.put(key, process);
	}

	public ProcessingResult query(String processKey, String query, Map params) throws Exception {
		LocalProcessBase process = processes.get(processKey);
		if (process == null)
			throw new MissingComponentException(processKey);
		Object data = null;
		for (String component : process.components())
			data = factories.get(component).getInstance().process(data, params);
		return new ProcessingResult(data);
	}
}
