package avalon.clockvault.clockvault;

/**
 * Marker interface.
 */
public interface VaultTag {
}
