/*
 * Plain holder for one dictionary entry: the word, its phonetic text, meanings, phonetics, source
 * URLs and origin, each exposed by a getter and a setter.
 */
package org.eu.thedoc.basemodule.databases.models.dictionary;

import androidx.annotation.Keep;

import java.util.List;

import o4.c_2;

@Keep
public class WordModel {
    @c_2("word")
    String word;

    @c_2("phonetic")
    String phonetic;

    @c_2("meanings")
    List<Meanings> meanings;

    @c_2("phonetics")
    List<Phonetics> phonetics;

    @c_2("sourceUrls")
    List<String> sourceUrls;

    @c_2("origin")
    String origin;

    /**
     * The getters and setters store and return the list references themselves, so a caller that
     * changes a returned list also changes this model; any field never set stays null.
     */
    public List<Meanings> getMeanings() {
        return meanings;
    }

    public String getOrigin() {
        return origin;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public List<Phonetics> getPhonetics() {
        return phonetics;
    }

    public List<String> getSourceUrls() {
        return sourceUrls;
    }

    public String getWord() {
        return word;
    }

    public void setMeanings(List<Meanings> meanings) {
        this.meanings = meanings;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public void setPhonetics(List<Phonetics> phonetics) {
        this.phonetics = phonetics;
    }

    public void setSourceUrls(List<String> sourceUrls) {
        this.sourceUrls = sourceUrls;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
