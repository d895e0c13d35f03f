// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.model;

public class JL_Error {
}
