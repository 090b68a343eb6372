package com.quaratec.mifan.model;

/**
 * Reply of the V101 home request.
 */
public class HomeV101Model {
}
