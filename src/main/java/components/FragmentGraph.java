package components;

public interface FragmentGraph {
}
