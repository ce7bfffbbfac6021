// Stand-in for Glide's RequestManagerTreeNode (com.github.bumptech.glide:glide, an AAR): the
// request managers below one host.
package com.bumptech.glide.manager;

import com.bumptech.glide.RequestManager;

import java.util.Set;

public interface RequestManagerTreeNode {
}
