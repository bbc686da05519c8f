// Stand-in for the UltimateRecyclerView library's scroll direction of a finished touch.
package com.marshalchen.ultimaterecyclerview;

public enum ObservableScrollState { STOP, UP, DOWN }
