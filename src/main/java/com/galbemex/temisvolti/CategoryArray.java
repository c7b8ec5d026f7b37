package com.galbemex.temisvolti;

import java.util.ArrayList;

/**
 * Le categorie dell'elenco
 */
@SuppressWarnings("serial")
public class CategoryArray extends ArrayList<Category> {
}
