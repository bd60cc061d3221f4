/*
 * Represents one equation, variable = constant + sum of coefficient times variable, or 0 =
 * constant + terms while no variable is defined, with the terms held in a SparseVariableRow. The
 * bound and error methods fill a row, findPivot picks a variable to solve for, and pivot solves
 * the row for it. updateRow and updateFrom substitute a final value or another row's definition.
 * When substitution leaves no terms, the row sets done and raises the system's hasEmptyRow flag.
 */
package app.solver;

import androidx.appcompat.app.c_2;

import java.util.ArrayList;

import shared.WorkerGroup;

public class LinearRow {
    public final ArrayList reusable;
    public boolean done;
    public float constant = 0.0f;
    /**
     * The variable the row is solved for; null means the row reads 0 = constant + terms.
     */
    public SolverVariable variable = null;
    public RowVariables variables;

    public LinearRow(WorkerGroup workerGroup) {
        ArrayList arrayList = new ArrayList();
        this.reusable = arrayList;
        this.done = false;
        this.variables = new SparseVariableRow(this, workerGroup);
    }

    /**
     * Adds two error variables obtained for i, with +1 and -1. setCoefficient overwrites, so if
     * both calls return the same variable it ends at -1.
     */
    public final void addError(LinearSystem linearSystem, int i) {
        SolverVariable errorVariable = linearSystem.createErrorVariable(i);
        this.variables.setCoefficient(errorVariable, 1.0f);
        this.variables.setCoefficient(linearSystem.createErrorVariable(i), -1.0f);
    }

    /**
     * Builds 0 = i - variable + slack - surplus with a non-negative constant. For i = -5 the
     * constant becomes 5 and every sign flips, giving 0 = 5 + variable - slack + surplus, which is
     * the same equation times -1. An i of 0 leaves the constant as it was.
     */
    public final void addGreaterBound(SolverVariable variable, SolverVariable slack, SolverVariable surplus, int i) {
        boolean z = false;
        if (i != 0) {
            if (i < 0) {
                i *= -1;
                z = true;
            }
            this.constant = i;
        }
        if (!z) {
            this.variables.setCoefficient(variable, -1.0f);
            this.variables.setCoefficient(slack, 1.0f);
            this.variables.setCoefficient(surplus, -1.0f);
        } else {
            this.variables.setCoefficient(variable, 1.0f);
            this.variables.setCoefficient(slack, -1.0f);
            this.variables.setCoefficient(surplus, 1.0f);
        }
    }

    /**
     * Same scheme as addGreaterBound except that surplus takes the sign of slack: 0 = i - variable
     * + slack + surplus, with all signs flipped for a negative i.
     */
    public final void addLowerBound(SolverVariable variable, SolverVariable slack, SolverVariable surplus, int i) {
        boolean z = false;
        if (i != 0) {
            if (i < 0) {
                i *= -1;
                z = true;
            }
            this.constant = i;
        }
        if (!z) {
            this.variables.setCoefficient(variable, -1.0f);
            this.variables.setCoefficient(slack, 1.0f);
            this.variables.setCoefficient(surplus, 1.0f);
        } else {
            this.variables.setCoefficient(variable, 1.0f);
            this.variables.setCoefficient(slack, -1.0f);
            this.variables.setCoefficient(surplus, -1.0f);
        }
    }

    /**
     * Returns the variable with the most negative coefficient among those of type 3 or 4 that are
     * not exclude and not flagged in zArr by id, or null if none qualifies. Ties keep the earliest
     * one. Example: -1 on a type 3, -3 on a type 1 and -2 on a type 4 yield the type 4 variable.
     */
    public final SolverVariable findPivot(boolean[] zArr, SolverVariable exclude) {
        int size = this.variables.getSize();
        SolverVariable solverVariable = null;
        float f2 = 0.0f;
        for (int i = 0; i < size; i++) {
            float value = this.variables.getValueAt(i);
            if (value < 0.0f) {
                SolverVariable variable = this.variables.getVariable(i);
                if ((zArr == null || !zArr[variable.id]) && variable != exclude && ((variable.type == 3 || variable.type == 4) && value < f2)) {
                    solverVariable = variable;
                    f2 = value;
                }
            }
        }
        return solverVariable;
    }

    public SolverVariable getPivotCandidate(boolean[] doesNotExist) {
        return findPivot(doesNotExist, null);
    }

    public boolean isTrivial() {
        return this.variable == null && this.constant == 0.0f && this.variables.getSize() == 0;
    }

    /**
     * Solves the row for v. An already defined variable first moves into the terms with
     * coefficient -1 and gets definitionId -1. Then v's term is removed and the constant and
     * remaining terms are divided by minus its coefficient, so 0 = 6 + 2x - 4y pivoted on y gives
     * y = 1.5 + 0.5x. A coefficient of -1 skips the division.
     */
    public final void pivot(SolverVariable v) {
        SolverVariable solverVariable = this.variable;
        if (solverVariable != null) {
            this.variables.setCoefficient(solverVariable, -1.0f);
            this.variable.definitionId = -1;
            this.variable = null;
        }
        float remove = this.variables.remove(v, true) * (-1.0f);
        this.variable = v;
        if (remove == 1.0f) {
            return;
        }
        this.constant /= remove;
        this.variables.divideAll(remove);
    }

    /**
     * Acts only on a non-null, final leavingVariable. With constant 2, coefficient 3 on x and
     * x.computedValue 4, the constant becomes 14 and the x term is dropped. A variable that is
     * absent from the row adds 0.
     */
    public final void updateRow(LinearSystem linearSystem, SolverVariable leavingVariable, boolean removeFromDefinition) {
        if (leavingVariable != null && leavingVariable.isFinalValue) {
            float coefficient = this.variables.getCoefficient(leavingVariable);
            this.constant = (leavingVariable.computedValue * coefficient) + this.constant;
            this.variables.remove(leavingVariable, removeFromDefinition);
            if (removeFromDefinition) {
                leavingVariable.removeFromRow(this);
            }
            if (this.variables.getSize() == 0) {
                this.done = true;
                linearSystem.hasEmptyRow = true;
            }
        }
    }

    /**
     * Replaces this row's term on row.variable with row's terms scaled by that coefficient, so a =
     * 1 + 2x updated from x = 3 + y gives a = 7 + 2y. Unlike updateRow, this sets done only when
     * the row has a defined variable.
     */
    public void updateFrom(LinearSystem linearSystem, LinearRow row, boolean removeFromDefinition) {
        float addConstraint = this.variables.addConstraint(row, removeFromDefinition);
        this.constant += row.constant * addConstraint;
        if (removeFromDefinition) {
            row.variable.removeFromRow(this);
        }
        if (this.variable != null && this.variables.getSize() == 0) {
            this.done = true;
            linearSystem.hasEmptyRow = true;
        }
    }

    @Override
    public String toString() {
        // z records whether a constant or term has been emitted yet, so the first negative term
        // takes "- " and later terms take " + " or " - ". Zero terms are skipped, a coefficient of
        // exactly 1 omits its number, and "0.0" is used when nothing else was emitted.
        boolean z;
        String j = c_2.j(this.variable == null ? "0" : "" + this.variable, " = ");
        if (this.constant != 0.0f) {
            StringBuilder q = c_2.q(j);
            q.append(this.constant);
            j = q.toString();
            z = true;
        } else {
            z = false;
        }
        int size = this.variables.getSize();
        for (int i = 0; i < size; i++) {
            SolverVariable variable = this.variables.getVariable(i);
            if (variable != null) {
                float f = this.variables.getValueAt(i);
                if (f != 0.0f) {
                    String solverVariable = variable.toString();
                    if (!z) {
                        if (f < 0.0f) {
                            j = c_2.j(j, "- ");
                            f *= -1.0f;
                        }
                    } else if (f > 0.0f) {
                        j = c_2.j(j, " + ");
                    } else {
                        j = c_2.j(j, " - ");
                        f *= -1.0f;
                    }
                    if (f == 1.0f) {
                        j = c_2.j(j, solverVariable);
                    } else {
                        j = j + f + " " + solverVariable;
                    }
                    z = true;
                }
            }
        }
        return !z ? c_2.j(j, "0.0") : j;
    }
}
