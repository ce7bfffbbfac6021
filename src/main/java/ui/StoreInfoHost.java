package ui;

/**
 * Screen that hosts a store info panel. StoreInfoFragment takes its context as this type when
 * attached; the panel calls nothing on it.
 */
public interface StoreInfoHost {
}
