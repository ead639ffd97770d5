package components;

public interface ViewModelGraph {
}
