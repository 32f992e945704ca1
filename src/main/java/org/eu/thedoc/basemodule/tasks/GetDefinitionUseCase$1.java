/*
 * TypeToken subclass that carries the full List<WordModel> type, so Gson can turn a JSON array
 * into WordModel objects.
 */
package org.eu.thedoc.basemodule.tasks;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.eu.thedoc.basemodule.databases.models.dictionary.WordModel;

class GetDefinitionUseCase$1 extends TypeToken<List<WordModel>> {
    GetDefinitionUseCase$1() {
    }
}
