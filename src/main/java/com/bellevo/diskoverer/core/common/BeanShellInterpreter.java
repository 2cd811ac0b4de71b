package com.bellevo.diskoverer.core.common;

import bsh.EvalError;
import bsh.Interpreter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * A Singleton BeanShell interpreter that allows a Java String object to be
 * evaluated as a Java std Object.
 * 
 */
public class BeanShellInterpreter {

	/**
	 * Single instance of object
	 */
	private static final BeanShellInterpreter instance = makeInstance();

	private static BeanShellInterpreter makeInstance() {
		try {
			return new BeanShellInterpreter();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The interpreter is static and every constructor call replaces it, so all callers share one
	 * BeanShell namespace and its variables.
	 */
	private static Interpreter interpreter;

	private BeanShellInterpreter() {
		interpreter = new Interpreter();
	}

	/**
	 * Initialize the singleton instance as backed by the Functions.bsh default
	 * file.
	 * 
	 * @return BeanShellInterpreter, or null if the script could not be loaded
	 */
	public static BeanShellInterpreter getInstance() {
		return getInstance("Functions.bsh");
	}

	/**
	 * Initialize the singleton instance as backed by the specified file
	 * <p>
	 * The file is looked up on the classpath first, then on the file system.
	 * 
	 * @param fileName
	 *            Script filename
	 * @return BeanShellInterpreter, or null if the script could not be loaded
	 */
	public static BeanShellInterpreter getInstance(String fileName) {
		try {
			InputStream is;
			// The classpath lookup goes through the interpreter's class loader, so the static
			// initializer must have run first.
			URL url = interpreter.getClass().getClassLoader().getResource(fileName);
			if (null != url) {
				// The URL path is used as a plain file path, so a script inside a jar or under a
				// path with encoded characters falls through to the catch and yields null.
				String fname = url.getFile();
				is = new FileInputStream(fname);
			}
			else {
				is = new FileInputStream(fileName);
			}

			// Each call evaluates the whole script again into the shared interpreter, redefining
			// its functions and variables.
			interpreter.eval(new InputStreamReader(is));
			// The stream is closed only after a successful eval; on an EvalError it stays open.
			is.close();
			return instance;
		}
		catch (FileNotFoundException fex) {
			fex.printStackTrace();
		}
		catch (IOException ioex) {
			ioex.printStackTrace();
		}
		catch (EvalError ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Evaluate a String as an Object
	 * 
	 * @param s
	 *            Expression to be evaluated
	 * @return Object
	 * @throws EvalError
	 */
	public Object eval(String s) throws EvalError {
		return interpreter.eval(s);
	}

	/**
	 * Set an Object as a local variable which can later be used in eval
	 * 
	 * @param name
	 *            Variable name
	 * @param o
	 *            Object
	 * @throws EvalError
	 */
	public void set(String name, Object o) throws EvalError {
		interpreter.set(name, o);
	}
}
