package com.galbemex.temisvolti;

import java.util.ArrayList;

/**
 * I temi di una categoria
 */
@SuppressWarnings("serial")
public class MovieArray extends ArrayList<Movie> {
}
