package com.bellevo.diskoverer.core.nlp;

/**
 * Abbreviation extraction of the NLP tools; LifeScienceExtractor holds one.
 */
public class ExtractAbbrevation {
}
