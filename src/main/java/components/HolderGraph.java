package components;

public interface HolderGraph {
}
