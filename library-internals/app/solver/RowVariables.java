/*
 * Coefficient storage for a LinearRow, read either by position (getVariable, getValueAt) or by
 * variable; SparseVariableRow in this package implements it.
 */
package app.solver;

public interface RowVariables {
    float addConstraint(LinearRow c, boolean removeFromDefinition);

    void clear();

    boolean containsVariable(SolverVariable v);

    void divideAll(float f);

    float getCoefficient(SolverVariable v);

    int getSize();

    SolverVariable getVariable(int pivot);

    float getValueAt(int index);

    void negate();

    void put(SolverVariable variable, float value, boolean removeFromDefinition);

    float remove(SolverVariable variable, boolean removeFromDefinition);

    void setCoefficient(SolverVariable variable, float value);
}
