// Stand-in for Play services maps' CameraUpdate (com.google.android.gms:play-services-maps, an
// AAR): a move of the camera, worked out against the camera position it starts from.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition from);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
