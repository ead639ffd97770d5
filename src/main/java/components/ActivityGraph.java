package components;

public interface ActivityGraph {
}
