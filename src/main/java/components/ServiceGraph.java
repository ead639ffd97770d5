package components;

public interface ServiceGraph {
}
