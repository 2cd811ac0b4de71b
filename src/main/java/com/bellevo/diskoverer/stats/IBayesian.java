package com.bellevo.diskoverer.stats;

/**
 * 
 * Defines an interface for classifying texts based on n-grams to bayesian classes.
 * 
 */
public interface IBayesian
{
	/**
	 * The Minimum Probability of the Bayesian 
	 */
	public final static float MIN_PROBABILITY = 0.01f;
	/**
	 * The Maximum Probability of the Bayesian 
	 */
	public final static float MAX_PROBABILITY = 0.99f;
	
	/**
	 * The intermediate Probability of the Bayesian 
	 */
	public final static float NEUTRAL_PROBABILITY = 0.5f;

	/**
	 * Train the +ve 
	 * @param aText
	 */
	public abstract void trainPositive(final String aText);
	/**
	 * Train the -ve 
	 * @param aText
	 */
	public abstract void trainNegative(final String aText);
	/**
	 * To finalize the learning.
	 */
	public abstract void finalizeTraning();
	/**
	 * To analysis the Text under for given positive and negative probabilities
	 * @param aText
	 * @return (= MIN_PROBABILITY <= x && x <= MAX_PROBABILITY)
	 */
	public abstract float analyze(final String aText);
}
