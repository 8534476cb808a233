package com.welvitro.ready.recipe.parser;

import com.welvitro.ready.recipe.ObjectRecipeParser;

/**
 * The recipe parser that the test server injects.
 */
public interface RecipeParser extends ObjectRecipeParser {
}
