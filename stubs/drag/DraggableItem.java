// Stands in for drag-linear-layout's per-child drag record (com.jmedeisis:draglinearlayout, an
// AAR; the first commit names it drag.DraggableItem): DragLinearLayout.draggableChildren holds one
// for each child that can be dragged.
package drag;

public final class DraggableItem {

    public DraggableItem() {
    }
}
